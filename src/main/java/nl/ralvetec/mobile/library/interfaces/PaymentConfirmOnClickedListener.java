/*
 * Callback with the user's answer to a payment confirmation, true when confirmed.
 */
package nl.ralvetec.mobile.library.interfaces;

public interface PaymentConfirmOnClickedListener {
    void onClicked(boolean confirmed);
}
