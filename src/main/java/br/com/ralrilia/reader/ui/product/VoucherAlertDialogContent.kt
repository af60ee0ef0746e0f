/*
 * Draws the body of a voucher redemption dialog in Jetpack Compose and sends its two actions back
 * to the caller. The caller owns the text state and the dismiss callback, so the typed code
 * survives recomposition and can be read or cleared outside. Composing an instance through invoke
 * lays out a title, a text field bound to that state and a row of two buttons. Cancel only calls
 * onDismiss, while the redeem button runs verifyVoucher, which either passes the code and book to
 * ProductViewModel.verifyVoucher or shows a toast when the field is empty.
 */
package br.com.ralrilia.reader.ui.product

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.ralrilia.reader.model.Book2
import br.com.ralrilia.reader.utils.extension.toast

/**
 * All five values come from the caller; the view model, book and context are nullable, and each
 * null case is handled in verifyVoucher rather than here.
 */
class VoucherAlertDialogContent(
    private val text: MutableState<String>,
    private val onDismiss: () -> Unit,
    private val productViewModel: ProductViewModel?,
    private val book: Book2?,
    private val context: Context?
) {

    /**
     * Because this is an operator invoke, an instance is composed by calling it like a function,
     * and that call must come from another composable.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(4.dp))
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Resgatar Voucher",
                style = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold),
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Reading text.value during composition subscribes this composable to the state, so
            // each keystroke recomposes it and recomputes the error flag below.
            val value = text.value
            // Blank includes whitespace only, so a code of two spaces marks the field as an error,
            // yet verifyVoucher, which checks isNotEmpty, still sends it.
            val isError = text.value.isBlank()
            val keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            )

            // Typed input goes straight into the caller's state with no trimming or length limit,
            // and the field shows only what that state holds.
            TextField(
                value = value,
                onValueChange = { text.value = it },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                label = { Text("Voucher") },
                placeholder = { Text("Digite o código") },
                isError = isError,
                keyboardOptions = keyboardOptions,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.Black,
                    disabledContainerColor = Color.DarkGray,
                    errorContainerColor = Color.White,
                    cursorColor = Color.Black,
                    errorCursorColor = Color.Black,
                    focusedIndicatorColor = Color.Black,
                    unfocusedIndicatorColor = Color.Black,
                    errorIndicatorColor = Color.Black,
                    focusedLabelColor = Color.Black,
                    unfocusedLabelColor = Color.Black,
                    errorLabelColor = Color.Black
                )
            )

            Spacer(modifier = Modifier.height(16.dp))

            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Button(
                    onClick = {
                        onDismiss()
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFEB6519), // Button background color
                        contentColor = Color.White // Text color
                    )
                ) { Text("Cancelar") }

                Spacer(modifier = Modifier.width(8.dp))

                // The dialog is not dismissed after redeeming, so it stays open while the view
                // model handles the code.
                Button(
                    onClick = {
                        verifyVoucher(
                            productViewModel,
                            book,
                            context,
                            text
                        )
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFEB6519), // Button background color
                        contentColor = Color.White // Text color
                    )
                ) { Text("Resgatar") }
            }
        }
    }

    private fun verifyVoucher(
        productViewModel: ProductViewModel?,
        book: Book2?,
        context: Context?,
        text: MutableState<String>
    ) {
        // An empty code never reaches the view model, and with a null context the empty input is
        // ignored silently.
        if (text.value.isNotEmpty()) {
            // With no view model or no book nothing is sent and no toast is shown.
            productViewModel?.verifyVoucher(text.value, book ?: return)
        } else {
            context?.toast("Voucher inválido!")
        }
    }
}
