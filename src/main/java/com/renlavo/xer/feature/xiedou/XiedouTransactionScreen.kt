/*
 * Shows the Xiedou transaction list under a back/title bar and two rows of filter chips. Each chip
 * tap updates a locally remembered index, which decides the highlighted chip, and passes the same
 * index to the view model. The body follows whichever XiedouRecordsState the view model's uiState
 * flow emits: a spinner, an empty text, the error message or the list of records.
 */
package com.renlavo.xer.feature.xiedou

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.renlavo.xer.data.model.XiedouPayRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Filter labels; the index is what the view model's setters take (0 = all). */
private val transactionTypeLabels = listOf("全部", "收入", "支出")
/**
 * The label order fixes the index passed to setExpenseTypeFilter, so reordering or inserting a
 * label changes which filter each index selects.
 */
private val expenseTypeLabels = listOf("全部", "充值", "消费")

/**
 * The Xiedou transaction records (queryXiedouPayRecord) with the transaction-type (flowType) and
 * expense-type (flowWhereabouts) filters of XiedouTransactionViewModel.
 */
@Composable
fun XiedouTransactionScreen(
    onBackClick: () -> Unit,
    viewModel: XiedouTransactionViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // The selected indexes live only in this composition and start at 0 (all). They are never read
    // back from the view model, so the chips match the view model's filters only because every tap
    // writes both.
    var transactionType by remember { mutableIntStateOf(0) }
    var expenseType by remember { mutableIntStateOf(0) }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFFF7F7F7))) {
        Box(modifier = Modifier.fillMaxWidth().background(Color.White).statusBarsPadding().height(56.dp)) {
            IconButton(onClick = onBackClick, modifier = Modifier.align(Alignment.CenterStart)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
            Text(
                text = "交易明细",
                modifier = Modifier.align(Alignment.Center),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        FilterRow(transactionTypeLabels, transactionType) {
            transactionType = it
            viewModel.setTransactionTypeFilter(it)
        }
        FilterRow(expenseTypeLabels, expenseType) {
            expenseType = it
            viewModel.setExpenseTypeFilter(it)
        }
        // Binding uiState to a local val lets the branches smart-cast to RecordsError and
        // RecordsSuccess, which a delegated property would not allow.
        when (val state = uiState) {
            XiedouRecordsState.RecordsLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFFFF5272))
            }
            XiedouRecordsState.Empty -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = "暂无记录", color = Color(0xFF999999))
            }
            is XiedouRecordsState.RecordsError -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = state.message, color = Color(0xFF999999))
            }
            is XiedouRecordsState.RecordsSuccess -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                // filterIsInstance keeps only XiedouPayRecord entries, so any other element in
                // records is dropped instead of failing a cast.
                items(state.records.filterIsInstance<XiedouPayRecord>()) { record -> RecordRow(record) }
            }
        }
    }
}

@Composable
private fun FilterRow(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Only the chip whose index equals selected gets the filled accent style; a selected value
        // outside the list's range highlights none.
        labels.forEachIndexed { index, label ->
            val isSelected = index == selected
            // Modifier order matters here. clip and background come before clickable, so the fill
            // and the ripple follow the 14dp rounded shape. padding comes last, so it enlarges the
            // tappable chip around the text.
            Text(
                text = label,
                fontSize = 13.sp,
                color = if (isSelected) Color.White else Color(0xFF666666),
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (isSelected) Color(0xFFFA385C) else Color(0xFFF2F2F2))
                    .clickable { onSelect(index) }
                    .padding(horizontal = 14.dp, vertical = 5.dp)
            )
        }
    }
}

@Composable
private fun RecordRow(record: XiedouPayRecord) {
    // flowType 1 is treated as income; any other value is shown as an outgoing amount.
    val income = record.flowType == 1
    // A numeric createTime is read as epoch milliseconds and formatted in the device's default
    // locale and time zone. Any other text is shown unchanged, and null becomes an empty string.
    val time = record.createTime?.toLongOrNull()?.let {
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it))
    } ?: record.createTime.orEmpty()
    Column(modifier = Modifier.fillMaxWidth().background(Color.White)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = record.flowReason ?: record.remark.orEmpty(), fontSize = 15.sp, color = Color(0xFF1A1A1A))
                Text(text = time, fontSize = 12.sp, color = Color(0xFF999999))
            }
            // The sign comes from flowType and the figure from flowXiedou, with 0 for null. For
            // example, flowType 1 with flowXiedou 20 gives +20 in the accent colour. flowType 2
            // with null gives -0 in dark text.
            Text(
                text = (if (income) "+" else "-") + (record.flowXiedou ?: 0L),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = if (income) Color(0xFFFA385C) else Color(0xFF1A1A1A)
            )
        }
        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 0.5.dp, color = Color(0xFFF0F0F0))
    }
}
