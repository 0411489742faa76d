package com.renlavo.xer.data.model

/**
 * 合伙人角色枚举
 * 根据 aPartner 和 bPartner 的值判断用户角色
 */
enum class PartnerRole {
    /** 未知 */
    Unknown,
    /** 非合伙人（aPartner 和 bPartner 都不大于 0 或为 null） */
    None,
    /** B 合伙人（aPartner 不大于 0 且 bPartner > 0） */
    B,
    /** A 合伙人（aPartner > 0 表示 A） */
    A
}
