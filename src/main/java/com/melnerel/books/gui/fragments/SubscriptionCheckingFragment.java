package com.melnerel.books.gui.fragments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.melnerel.books.data.book.Book;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.mvp.views.ISubscribeMvpView;

/**
 * Объединяет все общие элементы действий по проверке статуса авторизации пользователя и подписки.
 */
public abstract class SubscriptionCheckingFragment extends MvpAppCompatFragment implements ISubscribeMvpView {

    /**
     * Subclasses override these callbacks as needed; by default each does nothing.
     */
    private static final String TAG = SubscriptionCheckingFragment.class.getSimpleName();

    @Override
    public void onSubscriptionCheckRequired() {

    }

    @Override
    public void onAuthError(@NonNull String message) {

    }

    @Override
    public void onSubscriptionStateReset() {

    }

    @Override
    public void onSubscriptionStatusUpdate(boolean enabled, @Nullable Boolean paid, @Nullable String expireDate) {

    }

    /**
     * Инициализация кэша статусов подписки.
     */
    protected void initSubscriptionStatusCache() {

    }

    /**
     * Позволяет сообщить, что действие с книгой заблокировано для неавторизованного пользователя.
     *
     * @return false - действие не блокируется
     */
    protected boolean blockActionForNonAuthorized(@NonNull BookInfo info, String action) {
        // By default nothing is blocked for non-authorized users.
        return false;
    }

    /**
     * Выполняет отложенное действие.
     *
     * @return true
     */
    protected boolean executePostponedAction(int action, long cloudBookId, boolean subscriptionCheck, @Nullable Boolean paidSubscription) {
        // Default reports the postponed action as handled without running anything.
        return true;
    }

    /**
     * Позволяет сообщить, что действие с книгой заблокировано для пользователя без подписки.
     *
     * @return false - действие не блокируется
     */
    protected boolean blockActionForNonSubscribed(@NonNull Book book, int action) {
        // By default nothing is blocked for users without a subscription.
        return false;
    }


    /**
     * Позволяет сообщить, что чтение книги заблокировано для пользователя без подписки.
     *
     * @return false - чтение не блокируется
     */
    protected boolean blockReadingForNonSubscribed(@NonNull Book book) {
        // By default reading is never blocked.
        return false;
    }


    /**
     * Запоминает параметры отложенного действия.
     */
    protected void setPostponedActionDetails(int action, long pageNumber) {
    }

}
