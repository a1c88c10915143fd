package com.melnerel.books.gui.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.melnerel.books.R;
import com.melnerel.books.data.ICompletionResultListener;
import com.melnerel.books.utils.InterAppUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.files.FileUtils;

import java.io.File;

/** Предназначен для логгирования ошибки в ядре BookEngine. */
public class BookEngineErrorMailer {

    private static final String TAG = BookEngineErrorMailer.class.getSimpleName();

    // коды логгируемых ошибок
    public static final int CODE_NA = -1; // код ошибки не указан
    /**
     * Codes are spaced by 100; 0 is treated as "nothing to save" in onSaveInstanceState, so no
     * error code should be 0.
     */
    public static final int CODE_ACTION_ERROR_PAGE_RENDER_ENGINE_INTERNAL_ERROR = 100;
    public static final int CODE_ACTION_ERROR_BOOK_GET_PROPERTIES_EXCEPTION = 200;
    public static final int CODE_ACTION_ERROR_PAGE_RENDER_NULL_CURRENT_PAGE = 300;

    private int lastErrorCode; // код последней залогированной ошибки
    private String lastAttachment; // последний логгируемый вложенный файл

    /**
     * Отображает диалог для подтверждения и инициирует создание задачи создания
     * копии файла для вложения в письмо (если пользователь подтвердит).
     * <p/>
     * Если диалог для такого же файла и такой же ошибки уже отображался в данном экземпляре
     * BookEngineErrorMailer, то повторно он не отобразится.
     *
     * @param context    для AlertDialog.Builder()
     * @param errorCode  код ошибки (CODE_ACTION_ERROR_...)
     * @param pathToFile путь к файлу для прикрепления
     * @param listener   слушатель, в который вернется результат выполнения
     *                   фоновой задачи создания копии файла. Возвращаемое значение - файл копии (null - ошибка)
     */
    public void showDialog(@NonNull Context context, final int errorCode,
                           @NonNull final String pathToFile, @NonNull final ICompletionResultListener<File> listener) {

        // для той же ошибки и того же файла диалог повторно не показываем
        if (TextUtils.isEmpty(lastAttachment) || lastErrorCode != errorCode ||
                !lastAttachment.equals(pathToFile)) {

            // Recorded before the dialog is shown, so the dialog is not shown again for the same
            // pair even if the user cancels.
            lastErrorCode = errorCode;
            lastAttachment = pathToFile;

            // The task keeps the application context, so it does not hold on to the activity while
            // copying.
            final Context appContext = context.getApplicationContext();
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.logmail_dlg_text)
                    .setPositiveButton(R.string.logmail_dlg_btn_send, (dialogInterface, i) ->
                            new SendErrorMailTask(appContext, pathToFile, listener).execute())
                    .setNegativeButton(R.string.logmail_dlg_btn_cancel, null)
                    .create();
            dialog.show();
        }
    }


    /**
     * Открывает почтовое приложение с письмом в поддержку с вложенным файлом и строкой с кодом ошибки.
     *
     * @param activity  для {@link InterAppUtils#openMailApp}
     * @param errorCode код ошибки
     * @param body      текст сообщения письма, null = пустая строка
     * @param attachment    будет прикреплен к сообщению
     */
    public void sendDatas(@NonNull Activity activity, int errorCode,
                          @Nullable String body, @NonNull File attachment) {
        // The first address argument is always an empty string; the recipient list comes from the
        // string resource.
        final String[] recipients = {""};
        final String subject = activity.getResources().getString(R.string.logmail_subject);
        final String recipientsStr = activity.getResources().getString(R.string.logmail_bookengine_mail);
        // Example: code 200 with body "x" gives "errorCode: 200\n\nx"; with a null body only
        // "errorCode: 200".
        StringBuilder builder = new StringBuilder().append("errorCode: ").append(errorCode);
        if (body != null) {
            builder.append("\n\n").append(body);
        }


        (new InterAppUtils()).openMailApp(activity, recipients[0], recipientsStr,
                subject, builder.toString(), attachment);
    }


    /** Сохраняет поля экземпляра BookEngineErrorMailer для повторного логгирования ошибки после восстановления. */
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Nothing is saved until an error has been shown, so after restore the fields keep their
        // defaults (null and 0).
        if (lastAttachment != null && lastErrorCode != 0) {
            outState.putInt("last_error_code", lastErrorCode);
            outState.putString("last_attachment", lastAttachment);
        }
    }

    /** Восстанавливает поля, сохраненные в {@link #onSaveInstanceState(Bundle)}. */
    public void onViewStateRestored(@NonNull Bundle saved) {
        // Missing keys give null and 0, which resets the duplicate check.
        lastAttachment = saved.getString("last_attachment");
        lastErrorCode = saved.getInt("last_error_code");
    }


    /**
     * Создает копию файла для отправки с письмом в поддержку.
     *
     * @return файл копии либо null - ошибка
     */
    @Nullable
    @WorkerThread
    private static File copyFileForMail(@NonNull Context context, @Nullable String pathToFile) {
        String fileName = null, finalPath = null;
        if (!TextUtils.isEmpty(pathToFile)) {
            try {
                // разбиваем путь на каталог и имя файла
                fileName = pathToFile.substring(pathToFile.lastIndexOf(java.io.File.separator) + 1);
                finalPath = pathToFile.substring(0, pathToFile.lastIndexOf(java.io.File.separator));
                String targetPath;
                // The external cache is used when available so the mail app can read the copy; the
                // internal cache is used otherwise.
                if (context.getExternalCacheDir() != null) {
                    targetPath = context.getExternalCacheDir().getAbsolutePath();
                } else {
                    targetPath = context.getCacheDir().getAbsolutePath();
                }


                // создаем копию файла, используемую при отправке в поддержку
                if ((new FileUtils()).copyFile(finalPath, targetPath, fileName)) {
                    return new File(targetPath + java.io.File.separator + fileName);
                }
            } catch (Exception e) {
                // Any failure while copying ends up as a null result, not as a thrown exception.
                Log.e(TAG,"copyFileForMail: failed to create file copy for error reporting via mail", e);
            }
        }
        return null;
    }


    /**
     * Static, so the task holds no reference to the mailer.
     */
    static class SendErrorMailTask extends AsyncTask<Void, Void, File> {

        private final Context context;
        private ICompletionResultListener<File> listener;
        private String attachmentPath;

        SendErrorMailTask(@NonNull Context context, @NonNull String attachmentPath, @NonNull ICompletionResultListener<File> listener) {
            this.context = context;
            this.listener = listener;
            this.attachmentPath = attachmentPath;
        }

        @WorkerThread
        protected File createAttachment(Void... params) {
            return copyFileForMail(context, attachmentPath);
        }

        protected void deliverResult(@Nullable File attachment) {
            listener.onComplete(attachment);
            // The listener is cleared after delivery, so each task gives its result only once.
            listener = null;
        }

        @Override
        protected File doInBackground(Void... params) {
            return createAttachment(params);
        }

        @Override
        protected void onPostExecute(@Nullable File attachment) {
            deliverResult(attachment);
        }
    }

}
