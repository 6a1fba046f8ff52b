/*
 * Adapts Rx subscriber results to the strategy callbacks shared by its subclasses. TxSubscriber
 * turns completion into success and errors into a message, and FeeSubscriber forwards each
 * computed fee or the readable error text.
 */
package org.mimerel.domain.transactions.strategy;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.domain.exceptions.NoBitcoinAddressFoundException;
import org.mimerel.domain.exceptions.NoGemUserFoundException;
import org.mimerel.domain.transactions.ITransactionStrategy;
import org.mimerel.util.RxJavaUtil;

public abstract class BaseTransactionStrategy  implements ITransactionStrategy{

    final class TxSubscriber extends RxJavaUtil.RetroSubscriber<Boolean> {

        TxCallback mTxCallback;

        public TxSubscriber(TxCallback txCallback){
            mTxCallback = txCallback;
        }

        @Override
        public void onCompleted() {
            mTxCallback.onSuccess();
        }

        /**
         * The emitted Boolean is not inspected; the outcome depends only on whether the stream
         * completes or errors.
         */
        @Override
        public void onNext(Boolean o) {
        }

        @Override
        public void onError(RxJavaUtil.InternalError e) {
            String errorMessage = e.getReadableText();
            Throwable t = e.getThrowable();

            // These two exception types are mapped to fixed error codes instead of the readable
            // text, so callers can tell them apart from other failures.
            if (t instanceof NoBitcoinAddressFoundException) {
                mTxCallback.onError("NO_BITCOIN_ADDRESS");
            } else if (t instanceof NoGemUserFoundException) {
                mTxCallback.onError("DESTINATION_TELEGRAM_ID_NOT_FOUND");
            } else {
                mTxCallback.onError(errorMessage);
            }
        }
    }

    final class FeeSubscriber extends RxJavaUtil.RetroSubscriber<CoinWrapper> {

        FeeCallback mCallback;

        public FeeSubscriber(FeeCallback txCallback){
            mCallback = txCallback;
        }

        /**
         * Completion is ignored; the fee reaches the callback only through onNext.
         */
        @Override
        public void onCompleted() {

        }

        @Override
        public void onNext(CoinWrapper fee) {
            mCallback.onCalcFeeSuccess(fee);
        }

        @Override
        public void onError(RxJavaUtil.InternalError e) {
            mCallback.onCalcFeeError(e.getReadableText());
        }
    }
}
