package com.renlavo.xer.data.model

/**
 * 合伙人角色判定
 * 规则：
 * - 若 aPartner > 0：返回 A
 * - 若 bPartner > 0：返回 B
 * - 否则：返回 None
 */
object PartnerRoleResolver {
    fun resolve(aPartner: Int?, bPartner: Int?, partnerTotal: Int? = null): PartnerRole {
        // A positive aPartner wins even when bPartner is also positive; null counts as 0.
        if ((aPartner ?: 0) > 0) return PartnerRole.A
        if ((bPartner ?: 0) > 0) return PartnerRole.B
        return PartnerRole.None
    }
}
