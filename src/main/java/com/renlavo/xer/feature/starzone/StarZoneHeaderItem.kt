package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import unnamed.PlazaState

// Header item 实现
class StarZoneHeaderItem(
    private val onSubtitleClick: () -> Unit,
    private val onSubtitleTrailingClick: () -> Unit,
    private val state: PlazaState,
    private val onItemClick: (Any) -> Unit,
) : @Composable (LazyStaggeredGridItemScope) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyStaggeredGridItemScope) {
        // Showing a different PlazaState needs a new header; bannerData() and topicData() are
        // called again on every recomposition.
        // Order is subtitle, 8dp, banner, 16dp, topic row, then 12dp bottom padding. Banner and
        // topic row share onItemClick, so it receives Any and must tell the item types apart.
        return Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 副标题行
            SubtitleRow(
                onSubtitleClick,
                onSubtitleTrailingClick
            )
            
            Spacer(Modifier.height(8.dp))
            
            // 星子区 Banner
            StarZoneBanner(
                state.bannerData(),
                onItemClick
            )
            
            Spacer(Modifier.height(16.dp))
            
            // 话题行
            TopicRow(
                state.topicData(),
                onItemClick
            )
        }
    }
}
