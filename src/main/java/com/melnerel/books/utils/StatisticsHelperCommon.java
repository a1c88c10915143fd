/*
 * Turns user actions, errors and screen changes in the book reader into calls on the shared
 * Statistics instance, each made of an event name, an action name and a label taken from the
 * string constants declared here. Many public methods first check that the given action, location
 * or tag is one of a fixed set of these constants. They then log through Statistics.getInstance(),
 * or for an unexpected value either report it through Log.e or drop it silently. Book-related
 * methods describe a book through describeBook. Import, open and delete also add a second entry
 * with the file extension through logFileExtensionForEvent. Screen tracking keeps the last logged
 * screen in a static field shared by every instance, so a screen reported again in a row is logged
 * only once.
 */
package com.melnerel.books.utils;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.book.BookListSortMode;
import com.melnerel.statisticslib.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Вспомогательный класс для протоколирования статистики. Содержит константы и общие методы.
 */
public class StatisticsHelperCommon {
    //
    // Наименования событий
    //
    public static final String EVENT_IMPORT_BOOK = "Загрузка книг";
    /**
     * Event names, passed as the first argument of Statistics.log; each logging method below picks
     * one of them.
     */
    public static final String EVENT_DELETE_BOOK = "Удаление книг";
    public static final String EVENT_OPEN_BOOK_IN_READER = "Переход к чтению";
    public static final String EVENT_BOOK_NAVIGATION = "Навигация по книге";
    public static final String EVENT_SEARCH_IN_LIBRARY = "Поиск по библиотеке";
    /**
     * Same text as ACTION_SEARCH_QUERY. logSearchQueryWithBookInfo uses it as the event and passes
     * the query text itself as the action.
     */
    public static final String EVENT_SEARCH_QUERY = "Поисковый запрос";
    /**
     * Used by logError and also by logBookListSearchQuery when a library search finds nothing.
     */
    public static final String EVENT_ERRORS = "Отказы и ошибки";
    public static final String EVENT_APP_NAVIGATION = "Переход";
    /**
     * Used only by logEmbeddedBrowserDownloadSource, and only for download URLs that pass its host
     * substring check.
     */
    public static final String EVENT_PURCHASE_FROM_LITRES_IN_EMBEDDED_BROWSER = "Покупки Литрес";
    public static final String EVENT_TEXT_SELECTION = "Выделение текста";
    public static final String EVENT_BOOKMARKS = "Закладки";
    public static final String EVENT_QUOTES = "Цитаты";
    public static final String EVENT_SETTINGS_CHANGE = "Изменение настроек";

    //
    // Наименования действий
    //
    public static final String ACTION_LOCATION = "Место";
    /**
     * ACTION_BOOK is paired with a describeBook result as the label. ACTION_FILE_FORMAT is paired
     * with the file extension in logFileExtensionForEvent.
     */
    public static final String ACTION_BOOK = "Книга";
    public static final String ACTION_FILE_FORMAT = "Формат";

    /**
     * logBookNavigateEvent accepts only the first five of these.
     * ACTION_NAVIGATE_OPEN_EXTERNAL_LINK is not in its list and is logged only through
     * logExternalLinkOpen.
     */
    public static final String ACTION_NAVIGATE_FROM_TABLE_OF_CONTENTS = "Переход из оглавления";
    public static final String ACTION_NAVIGATE_USING_SEEK_BAR = "Перетаскивание ползунка";
    public static final String ACTION_NAVIGATE_TO_BOOKMARK = "Переход по закладкам";
    public static final String ACTION_NAVIGATE_TO_QUOTE = "Переход по цитатам";
    public static final String ACTION_NAVIGATE_TO_FOOTNOTE = "Переход по сноскам";
    public static final String ACTION_NAVIGATE_OPEN_EXTERNAL_LINK = "Внешние ссылки";

    /**
     * Logged by logMultiDeleteEvent with the removed-book count as a decimal string label.
     */
    public static final String ACTION_BOOKS_MULTI_DELETION = "Мультиудаление";

    /**
     * None of the settings actions or labels is referenced in this class. logSettingsChanges logs
     * whatever names and values the caller puts into its map.
     */
    public static final String ACTION_SETTINGS_FONT = "Шрифт";
    public static final String ACTION_SETTINGS_FONT_SIZE = "Размер шрифта";
    public static final String ACTION_SETTINGS_INTERLINE = "Межстрочные интервалы";
    public static final String ACTION_SETTINGS_PAGE_MARGIN = "Поля";
    public static final String ACTION_SETTINGS_THUMB_PAGE_ANIMATION = "Анимация перелистывания";
    public static final String ACTION_SETTINGS_BACKGROUND_COLOR = "Цвет бэкграунда";
    public static final String ACTION_SETTINGS_WORD_WRAP = "Перенос слов";
    public static final String ACTION_SETTINGS_TWO_COLUMN = "Текст в две колонки";
    public static final String ACTION_SETTINGS_SCREEN_ROTATE = "Режим поворота экрана";
    public static final String ACTION_SETTINGS_BRIGHTNESS = "Яркость";
    public static final String ACTION_SETTINGS_USE_VOLUME_BUTTONS = "Листание кнопками громкости";

    /**
     * ACTION_TEXT_SELECTION_SHARE and ACTION_QUOTE_SHARE hold the same text, so the two can only
     * be told apart by the event they are logged under.
     */
    public static final String ACTION_TEXT_SELECTION_SHARE = "Нажатие на кнопку Поделиться";
    public static final String ACTION_TEXT_SELECTION_CANCEL = "Снятие выделения";
    public static final String ACTION_TEXT_SELECTION_COPY = "Копирование текста";

    /**
     * Logged by logQuoteAction as a second entry carrying the quote text, and only when a quote is
     * added.
     */
    public static final String ACTION_QUOTE_TEXT = "Текст цитаты";
    public static final String ACTION_QUOTE_ADD = "Сохранение цитаты";
    public static final String ACTION_QUOTE_REMOVE = "Удаление цитаты";
    public static final String ACTION_QUOTE_SHARE = "Нажатие на кнопку Поделиться";
    public static final String ACTION_QUOTE_SHARE_ALL = "Экспорт всех цитат";

    public static final String ACTION_BOOKMARK_ADD = "Установка закладки";
    public static final String ACTION_BOOKMARK_REMOVE = "Снятие закладки";

    /**
     * Actions under EVENT_APP_NAVIGATION. The embedded-browser action is shared by viewed-page
     * counts and external-browser jumps, which differ only in their label.
     */
    public static final String ACTION_APP_NAVIGATION_PICTURE_VIEWER = "Просмотр изображения";
    public static final String ACTION_APP_NAVIGATION_PICTURE_VIEWER_TOOL = "Действия по изображению";
    public static final String ACTION_APP_NAVIGATION_PDF_READER_DIALOG = "Баннер pdf-ридера";
    public static final String ACTION_APP_NAVIGATION_EMBEDDED_BROWSER = "Открытие страниц во встроенном браузере";

    public static final String ACTION_SEARCH_QUERY = "Поисковый запрос";
    public static final String ACTION_SEARCH_RESULT_USER_ACTIONS = "Действие после поиска";

    /**
     * The label for this action is the caller-supplied id, logged without any check.
     */
    public static final String ACTION_SOURCE_APP_ID = "Из приложения";

    /**
     * Tags accepted by logError(String, String). ACTION_ERROR_NOTHING_FOUND_IN_LIBRARY is outside
     * that list and is logged directly by logBookListSearchQuery.
     */
    public static final String ACTION_ERROR_INVALID_EXTERNAL_LINK = "Нерабочие ссылки";
    public static final String ACTION_ERROR_PAGE_RENDER_NULL_CURRENT_PAGE = "Ошибка отрисовки страницы (пустая текущая страница)";
    public static final String ACTION_ERROR_PAGE_RENDER_VIEWER_EXCEPTION = "Ошибка отрисовки страницы (снаружи движка)";
    public static final String ACTION_ERROR_PAGE_RENDER_ENGINE_INTERNAL_ERROR = "Ошибка отрисовки страницы (внутри движка)";
    public static final String ACTION_ERROR_BOOK_GET_PROPERTIES_EXCEPTION = "Ошибка при извлечении свойств книги";
    public static final String ACTION_ERROR_BOOK_SCAN_META_DATA_EXCEPTION = "Ошибка при сканировании добавляемой книги";
    public static final String ACTION_ERROR_PDF_READER_FAILED_TO_OPEN = "Не удалось открыть PDF Reader";
    public static final String ACTION_ERROR_PDF_READER_FAILED_TO_GET_MIMETYPE = "Не удалось распознать mimetype файла для открытия PDF Reader";
    public static final String ACTION_ERROR_DATABASE_UPGRADE_FAILED = "Ошибка обновления структуры базы данных";
    public static final String ACTION_ERROR_NOTHING_FOUND_IN_LIBRARY = "Ничего не найдено (библиотека)";

    //
    // Наименования лейблов
    //
    public static final String LABEL_LOCATION_LOCAL_STORAGE_AUTO_SEARCH = "Автозагрузка с устройства";
    /**
     * logBookImportEvent and logBookOpenReadEvent each accept only some of these locations.
     * LABEL_LOCATION_FROM_LINK is in neither list, so passing it to either method only reaches
     * Log.e.
     */
    public static final String LABEL_LOCATION_IMPORT_FROM_ANOTHER_APP = "Через приложение";
    public static final String LABEL_LOCATION_OPEN_FROM_ANOTHER_APP = "Открыто из приложений";
    public static final String LABEL_LOCATION_FROM_LINK = "По ссылке";
    public static final String LABEL_LOCATION_FROM_EMBEDDED_FILE_MANAGER = "Встроенный файловый менеджер";
    public static final String LABEL_LOCATION_FROM_EMBEDDED_BROWSER = "Встроенный браузер";
    public static final String LABEL_LOCATION_SEARCH_RESULTS = "Поиск";

    /**
     * The trailing space matters. logBookOpenFromLibraryEvent appends a sort-mode label directly
     * after it, and logBookOpenReadEvent recognises the result by startsWith on this exact prefix.
     */
    public static final String LABEL_LOCATION_LIBRARY_WITH_SORTING = "Каталог с сортировкой ";
    /**
     * Labels accepted by logActionInSearchResults. LABEL_OPEN_BOOK_FROM_SEARCH_RESULT has the same
     * text as SCREEN_NAME_READER.
     */
    public static final String LABEL_OPEN_BOOK_FROM_SEARCH_RESULT = "Чтение книги";
    public static final String LABEL_DELETE_BOOK_FROM_SEARCH_RESULT = "Удаление";
    public static final String LABEL_DOWNLOAD_BOOK_FROM_SEARCH_RESULT = "Загрузка с сервера Z+";

    public static final String LABEL_SETTINGS_TURNED_ON = "Включено";
    public static final String LABEL_SETTINGS_TURNED_OFF = "Выключено";

    public static final String LABEL_SETTINGS_SIZE_LARGE = "Большие";
    public static final String LABEL_SETTINGS_SIZE_MEDIUM = "Средние";
    public static final String LABEL_SETTINGS_SIZE_SMALL = "Малые";

    public static final String LABEL_SETTINGS_PAGE_SWITCH_TYPE_VERTICAL_SCROLL = "Прокрутка";
    public static final String LABEL_SETTINGS_PAGE_SWITCH_TYPE_SLIDE = "Сдвиг";
    public static final String LABEL_SETTINGS_PAGE_SWITCH_TYPE_NO_ANIMATION = "Без анимации";
    public static final String LABEL_SETTINGS_PAGE_SWITCH_TYPE_NEXT_ABOVE_CURRENT = "Наложение";
    public static final String LABEL_SETTINGS_PAGE_SWITCH_TYPE_NEXT_BELOW_CURRENT = "Снятие";

    public static final String LABEL_SETTINGS_THEME_WHITE = "Белый";
    public static final String LABEL_SETTINGS_THEME_SEPIA = "Сепия";
    public static final String LABEL_SETTINGS_THEME_BLACK = "Черный";

    public static final String LABEL_SETTINGS_SCREEN_MODE_AUTOROTATE = "Автоповорот";
    public static final String LABEL_SETTINGS_SCREEN_MODE_LANDSCAPE = "Горизонтальный";
    public static final String LABEL_SETTINGS_SCREEN_MODE_PORTRAIT = "Вертикальный";

    public static final String LABEL_SETTINGS_AUTO = "Авто";

    /**
     * Label logged under ACTION_APP_NAVIGATION_EMBEDDED_BROWSER by logOpenLinkInExternalBrowser.
     */
    public static final String LABEL_APP_NAVIGATION_OPEN_EXTERNAL_BROWSER = "Переход во внешний браузер";

    public static final String LABEL_APP_NAVIGATION_PICTURE_TOOL_SHARE = "Нажатие на кнопку Поделиться";

    /**
     * Labels accepted by logPdfBannerEvent; any other value is dropped with no report.
     */
    public static final String LABEL_APP_NAVIGATION_PDF_READER_OPEN = "Переход в pdf-ридер";
    public static final String LABEL_APP_NAVIGATION_PDF_READER_PLAY_STORE = "Переход в Google Play";
    public static final String LABEL_APP_NAVIGATION_PDF_READER_CANCEL = "Отмена";

    //
    // Наименования экранов
    //
    public static final String SCREEN_NAME_LIBRARY = "Библиотека";
    /**
     * All twelve screen names are in the allow-list of logCurrentScreen. A new name must be added
     * there too, or it is never tracked.
     */
    public static final String SCREEN_NAME_SIDEBAR_MENU = "Меню";
    public static final String SCREEN_NAME_SEARCH_RESULTS = "Результаты поиска";
    public static final String SCREEN_NAME_READER = "Чтение книги";
    public static final String SCREEN_NAME_READER_SETTINGS = "Настройки чтения";
    public static final String SCREEN_NAME_FOOTNOTE = "Сноска";
    public static final String SCREEN_NAME_TABLE_OF_CONTENTS = "Оглавление";
    public static final String SCREEN_NAME_BOOKMARKS = "Закладки";
    public static final String SCREEN_NAME_QUOTES = "Цитаты";
    public static final String SCREEN_NAME_BROWSER = "Встроенный браузер";
    public static final String SCREEN_NAME_PICTURE_VIEWER = "Просмотр изображения";
    public static final String SCREEN_NAME_FILE_PICKER = "Встроенный файловый менеджер";

    /**
     * Слушатель смены имени текущего экрана.
     */
    public interface IScreenNameChangeListener {
        void setCurrentScreenName(@NonNull String screenName);
    }

    /**
     * Tag used with Log.e and Log.v when an argument is rejected or a download source is not
     * matched.
     */
    private static final String logTag = "StatisticsHelperCommon";

    /**
     * Для запоминания текущего экрана приложения при его изменении, чтобы не трекать
     * одно и то же уже открытое окно повторно.
     */
    private static String currentScreenName;

    /**
     * Названия режимов сортировки списка книг для логов.
     */
    private static String[] sortModeLabels = {"по дате (Новые)", "по дате (Старые)", "по названию (А-Я)", "по названию (Я-А)", "по автору"};

    //
    // Протоколирование действий пользователя. Книга
    //

    public void logJustImportedBookDetails(@NonNull BookInfo bookInfo) {
        // Writes two entries under EVENT_IMPORT_BOOK: first the book description under
        // ACTION_BOOK, then the file extension under ACTION_FILE_FORMAT.
        String bookDescription = describeBook(bookInfo);

        Statistics statistics = Statistics.getInstance();
        statistics.log(EVENT_IMPORT_BOOK, ACTION_BOOK, bookDescription);

        logFileExtensionForEvent(EVENT_IMPORT_BOOK, bookInfo);
    }

    public void logBookImportEvent(@NonNull String location) {
        // Exact, case-sensitive match against four import locations. Any other value,
        // LABEL_LOCATION_FROM_LINK included, is only reported through Log.e and produces no
        // statistics entry.
        if (location.equals(LABEL_LOCATION_IMPORT_FROM_ANOTHER_APP) ||
                location.equals(LABEL_LOCATION_LOCAL_STORAGE_AUTO_SEARCH) ||
                location.equals(LABEL_LOCATION_FROM_EMBEDDED_BROWSER) ||
                location.equals(LABEL_LOCATION_FROM_EMBEDDED_FILE_MANAGER)) {
            Statistics statistics = Statistics.getInstance();
            statistics.log(EVENT_IMPORT_BOOK, ACTION_LOCATION, location);
        } else {
            Log.e(logTag, "logBookImportEvent: Unexpected parameter value! location = " + location);
        }
    }

    public void logBookImportSourceAppId(@NonNull String sourceAppId) {
        // No validation here: any non-null id is logged as given.
        Statistics statistics = Statistics.getInstance();
        statistics.log(EVENT_IMPORT_BOOK, ACTION_SOURCE_APP_ID, sourceAppId);
    }

    public void logBookOpenReadEvent(@NonNull BookInfo bookInfo, @NonNull String location) {
        // The library location is matched with startsWith because the full label carries the sort
        // mode after the prefix; the other three locations must match exactly.
        if (location.startsWith(LABEL_LOCATION_LIBRARY_WITH_SORTING) ||
                location.equals(LABEL_LOCATION_SEARCH_RESULTS) ||
                location.equals(LABEL_LOCATION_OPEN_FROM_ANOTHER_APP) ||
                location.equals(LABEL_LOCATION_FROM_EMBEDDED_BROWSER)) {
            // Delegates to logReaderOpenEvent, which writes three entries: location, book and file
            // format.
            logReaderOpenEvent(bookInfo, location);
        } else {
            Log.e(logTag, "logBookOpenReadEvent: Unexpected parameter value! location = " + location);
        }
    }

    public void logBookOpenFromLibraryEvent(@NonNull BookInfo bookInfo, @NonNull BookListSortMode sortMode) {
        // Maps the enum by ordinal, so sortModeLabels must list its labels in the same order as
        // the BookListSortMode constants. The bound check keeps the array index valid: ordinal 2
        // picks the third label, while ordinal 5 or higher is only reported through Log.e.
        if (sortMode.ordinal() < sortModeLabels.length) {
            // The combined prefix plus label goes back through logBookOpenReadEvent, whose
            // startsWith check accepts it.
            logBookOpenReadEvent(bookInfo, LABEL_LOCATION_LIBRARY_WITH_SORTING + sortModeLabels[sortMode.ordinal()]);
        } else {
            Log.e(logTag, "logBookOpenFromLibraryEvent: Unexpected parameter value! sortMode = " + sortMode);
        }
    }

    public void logBookNavigateEvent(@NonNull BookInfo bookInfo, @NonNull String action) {
        // Only these five actions are logged, with the book description as the label; anything
        // else goes to Log.e.
        if (action.equals(ACTION_NAVIGATE_USING_SEEK_BAR) ||
                action.equals(ACTION_NAVIGATE_FROM_TABLE_OF_CONTENTS) ||
                action.equals(ACTION_NAVIGATE_TO_BOOKMARK) ||
                action.equals(ACTION_NAVIGATE_TO_QUOTE) ||
                action.equals(ACTION_NAVIGATE_TO_FOOTNOTE)) {
            String bookDescription = describeBook(bookInfo);
            Statistics statistics = Statistics.getInstance();
            statistics.log(EVENT_BOOK_NAVIGATION, action, bookDescription);
        } else {
            Log.e(logTag, "logBookNavigateEvent: Unexpected parameter value! action = " + action);
        }
    }

    //
    // Протоколирование действий пользователя. Библиотека
    //

    public void logRemoveBookEvent(@NonNull BookInfo bookInfo) {
        // Same two-entry pattern as an import: the description under ACTION_BOOK, then the file
        // extension.
        Statistics statistics = Statistics.getInstance();
        statistics.log(EVENT_DELETE_BOOK, ACTION_BOOK, describeBook(bookInfo));

        logFileExtensionForEvent(EVENT_DELETE_BOOK, bookInfo);
    }

    /**
     * Протоколирование мультиудаления.
     */
    public void logMultiDeleteEvent(int removedBooksCount) {
        Statistics statistics = Statistics.getInstance();
        // The count is logged as a string without any check, so zero or negative values pass
        // through as they are.
        statistics.log(EVENT_DELETE_BOOK, ACTION_BOOKS_MULTI_DELETION, String.valueOf(removedBooksCount));
    }

    //
    // Протоколирование действий пользователя. Настройки
    //

    /**
     * Логировать изменение настроек: для каждой пары протоколируются название параметра и его значение.
     */
    public void logSettingsChanges(@NonNull HashMap<String, String> changedSettingIdsAndValues) {
        // One log call per map entry, with the key as the action and the value as the label. An
        // empty map logs nothing, and HashMap iteration gives the entries in no fixed order.
        for (Map.Entry<String, String> x : changedSettingIdsAndValues.entrySet()) {
            String parameterName = x.getKey();
            String parameterValue = x.getValue();

            Statistics statistics = Statistics.getInstance();
            statistics.log(EVENT_SETTINGS_CHANGE, parameterName, parameterValue);
        }
    }

    //
    // Протоколирование действий пользователя. Ридер
    //
    public void logExternalLinkOpen(@NonNull BookInfo bookInfo) {
        // Logs ACTION_NAVIGATE_OPEN_EXTERNAL_LINK directly, without the allow-list that
        // logBookNavigateEvent applies.
        Statistics statistics = Statistics.getInstance();
        statistics.log(EVENT_BOOK_NAVIGATION, ACTION_NAVIGATE_OPEN_EXTERNAL_LINK, describeBook(bookInfo));
    }

    public void logBookmarkAction(@NonNull String action, @NonNull BookInfo bookInfo) {
        // Only add and remove are logged. Any other action is dropped without a Log.e report,
        // unlike the location checks above.
        if (action.equals(ACTION_BOOKMARK_ADD) ||
                action.equals(ACTION_BOOKMARK_REMOVE)) {
            Statistics statistics = Statistics.getInstance();
            String bookDescription = describeBook(bookInfo);
            statistics.log(EVENT_BOOKMARKS, action, bookDescription);
        }
    }

    public void logQuoteAction(@NonNull String action, @NonNull BookInfo bookInfo, @Nullable String quoteText) {
        // For an accepted action, the book description entry is always written first, whatever the
        // quote text.
        if (action.equals(ACTION_QUOTE_ADD) ||
                action.equals(ACTION_QUOTE_REMOVE)) {
            Statistics statistics = Statistics.getInstance();
            String bookDescription = describeBook(bookInfo);
            statistics.log(EVENT_QUOTES, action, bookDescription);

            // The quote text entry follows only for ACTION_QUOTE_ADD with non-null, non-empty
            // text, formatted as "description | text". A removal never logs its text.
            if (quoteText != null && quoteText.length() > 0) {
                if (action.equals(ACTION_QUOTE_ADD)) {
                    String bookDescriptionWithText = describeBookWithText(bookInfo, quoteText);
                    statistics.log(EVENT_QUOTES, ACTION_QUOTE_TEXT, bookDescriptionWithText);
                }
            }
        }
    }

    //
    // Протоколирование действий пользователя. Отказы и ошибки
    //
    public void logError(@NonNull String errorTypeTag, @NonNull BookInfo bookInfo, @Nullable Throwable e) {
        // A null Throwable gives a null message, so the report has no bracketed part. The
        // two-argument overload then validates the tag.
        logError(errorTypeTag, getDescriptionForErrorReport(bookInfo, e == null ? null : e.getMessage()));
    }

    /**
     * @param errorTypeTag тип ошибки (одна из констант ACTION_ERROR_*)
     * @param action       произвольное описание
     */
    public void logError(@NonNull String errorTypeTag, @NonNull String action) {
        // Nine error tags are accepted. Any other tag is only reported through Log.e, so a new
        // ACTION_ERROR_* constant must be added here to be logged.
        if (errorTypeTag.equals(ACTION_ERROR_INVALID_EXTERNAL_LINK) ||
                errorTypeTag.equals(ACTION_ERROR_PAGE_RENDER_NULL_CURRENT_PAGE) ||
                errorTypeTag.equals(ACTION_ERROR_PAGE_RENDER_VIEWER_EXCEPTION) ||
                errorTypeTag.equals(ACTION_ERROR_PAGE_RENDER_ENGINE_INTERNAL_ERROR) ||
                errorTypeTag.equals(ACTION_ERROR_BOOK_GET_PROPERTIES_EXCEPTION) ||
                errorTypeTag.equals(ACTION_ERROR_PDF_READER_FAILED_TO_OPEN) ||
                errorTypeTag.equals(ACTION_ERROR_PDF_READER_FAILED_TO_GET_MIMETYPE) ||
                errorTypeTag.equals(ACTION_ERROR_BOOK_SCAN_META_DATA_EXCEPTION) ||
                errorTypeTag.equals(ACTION_ERROR_DATABASE_UPGRADE_FAILED)) {
            Statistics statistics = Statistics.getInstance();
            statistics.log(EVENT_ERRORS, errorTypeTag, action);
        } else {
            Log.e(logTag, "logError: Unexpected parameter value! errorTypeTag = " + errorTypeTag);
        }
    }

    public void logActionInSearchResults(@NonNull String action) {
        // Only the three search-result labels are logged, as labels under
        // ACTION_SEARCH_RESULT_USER_ACTIONS; other values are dropped silently.
        if (action.equals(LABEL_OPEN_BOOK_FROM_SEARCH_RESULT) ||
                action.equals(LABEL_DELETE_BOOK_FROM_SEARCH_RESULT) ||
                action.equals(LABEL_DOWNLOAD_BOOK_FROM_SEARCH_RESULT)) {
            Statistics statistics = Statistics.getInstance();
            statistics.log(EVENT_SEARCH_IN_LIBRARY, ACTION_SEARCH_RESULT_USER_ACTIONS, action);
        }
    }

    //
    // Протоколирование действий пользователя. Поиск
    //

    public void logSearchQueryWithBookInfo(@NonNull BookInfo bookInfo, @NonNull String searchQuery) {
        Statistics statistics = Statistics.getInstance();
        // The raw query text is used as the action, with the book description as the label.
        statistics.log(EVENT_SEARCH_QUERY, searchQuery, describeBook(bookInfo));
    }

    public void logBookListSearchQuery(@NonNull String searchQuery, boolean hasResults) {
        Statistics statistics = Statistics.getInstance();
        // With results, the query is logged as a search. Without results, the same query text is
        // logged under EVENT_ERRORS with ACTION_ERROR_NOTHING_FOUND_IN_LIBRARY.
        if (hasResults) {
            statistics.log(EVENT_SEARCH_IN_LIBRARY, ACTION_SEARCH_QUERY, searchQuery);
        } else {
            statistics.log(EVENT_ERRORS, ACTION_ERROR_NOTHING_FOUND_IN_LIBRARY, searchQuery);
        }
    }

    //
    // Протоколирование действий пользователя. Переходы
    //

    public void logEmbeddedBrowserViewedPages(int viewedPagesCount) {
        Statistics statistics = Statistics.getInstance();
        // The page count is logged as a decimal string under the same action that
        // logOpenLinkInExternalBrowser uses.
        statistics.log(EVENT_APP_NAVIGATION, ACTION_APP_NAVIGATION_EMBEDDED_BROWSER, String.valueOf(viewedPagesCount));
    }

    public void logOpenLinkInExternalBrowser() {
        Statistics statistics = Statistics.getInstance();
        // Shares the embedded-browser action with viewed-page counts; this fixed label is what
        // tells the two apart.
        statistics.log(EVENT_APP_NAVIGATION, ACTION_APP_NAVIGATION_EMBEDDED_BROWSER, LABEL_APP_NAVIGATION_OPEN_EXTERNAL_BROWSER);
    }

    public void logEmbeddedBrowserDownloadSource(@NonNull String fileUrl, @NonNull BookInfo actualBookInfo) {
        // A substring test on the whole URL string, so a match anywhere in it counts. Non-matching
        // URLs only produce a Log.v line and no statistics entry.
        if (fileUrl.contains("litres.ru/")) {
            Uri fileUri = Uri.parse(fileUrl);
            // The encoded path leaves out scheme, host and query. For URIs that have no path it is
            // null, and then nothing is logged.
            String encodedFilePath = fileUri.getEncodedPath();

            if (encodedFilePath != null) {
                String downloadedFileFormat = null;

                // Имя файла начинается после последнего слэша
                int fileNameSlashPos = encodedFilePath.lastIndexOf('/');
                // A file name is taken only if the last slash is past index 0 and something
                // follows it. A path such as "/book.epub" (slash at 0) or one ending in "/" skips
                // extraction and falls back to the BookInfo extension.
                if (fileNameSlashPos > 0 && fileNameSlashPos + 1 < encodedFilePath.length()) {
                    String downloadedFileName = encodedFilePath.substring(fileNameSlashPos + 1);

                    // Извлекаю расширение файла после первой точки
                    int fileNameFirstDotPos = downloadedFileName.indexOf('.');
                    if (fileNameFirstDotPos > 0) {
                        downloadedFileFormat = downloadedFileName.substring(fileNameFirstDotPos + 1);

                        // Беру часть после вопросительного знака, если он есть
                        int fileNameQuestionMarkPosition = downloadedFileFormat.indexOf('?');
                        if (fileNameQuestionMarkPosition > 0) {
                            downloadedFileFormat = downloadedFileFormat.substring(fileNameQuestionMarkPosition + 1);
                        }
                    }
                }

                // Falls back to the book's own extension when no file name or dot was found.
                if (downloadedFileFormat == null) {
                    downloadedFileFormat = actualBookInfo.getFileExtension();
                }

                Statistics statistics = Statistics.getInstance();
                // Unlike the other calls, the book description goes in the action slot and the
                // file format in the label slot.
                statistics.log(
                        EVENT_PURCHASE_FROM_LITRES_IN_EMBEDDED_BROWSER,
                        describeBook(actualBookInfo),
                        downloadedFileFormat
                );
            }

        } else {
            // Only a Log.v line; no statistics entry is made for other sources.
            Log.v(logTag, "logEmbeddedBrowserDownloadSource: a file source is not Litres");
        }
    }

    /**
     * Протоколирование действий пользователя с баннером PDF Reader.
     */
    public void logPdfBannerEvent(@NonNull String action) {
        // Only the open, store and cancel labels are logged; anything else is dropped silently.
        if (action.equals(LABEL_APP_NAVIGATION_PDF_READER_OPEN) ||
                action.equals(LABEL_APP_NAVIGATION_PDF_READER_PLAY_STORE) ||
                action.equals(LABEL_APP_NAVIGATION_PDF_READER_CANCEL)) {
            Statistics statistics = Statistics.getInstance();
            statistics.log(EVENT_APP_NAVIGATION, ACTION_APP_NAVIGATION_PDF_READER_DIALOG, action);
        }
    }

    /**
     * The picture viewer opening is logged with the book description as its label.
     */
    public void logOpenBookPictureViewer(@NonNull BookInfo bookInfo) {
        Statistics statistics = Statistics.getInstance();
        statistics.log(EVENT_APP_NAVIGATION, ACTION_APP_NAVIGATION_PICTURE_VIEWER, describeBook(bookInfo));
    }

    public void logBookPictureShareAction() {
        Statistics statistics = Statistics.getInstance();
        statistics.log(EVENT_APP_NAVIGATION, ACTION_APP_NAVIGATION_PICTURE_VIEWER_TOOL, LABEL_APP_NAVIGATION_PICTURE_TOOL_SHARE);
    }

    //
    // Протоколирование действий пользователя. Выделение текста
    //
    public void logTextShareAction(@NonNull BookInfo bookInfo,
                                   @NonNull String selectedText,
                                   boolean logQuotesEvent) {
        // Built once for either branch, as "description | selected text".
        String bookDescriptionWithText = describeBookWithText(bookInfo, selectedText);

        Statistics statistics = Statistics.getInstance();

        // The flag only picks the event, EVENT_QUOTES or EVENT_TEXT_SELECTION. The two action
        // constants hold the same text, so the event is what separates quote shares from plain
        // selection shares.
        if (logQuotesEvent) {
            statistics.log(
                    EVENT_QUOTES,
                    ACTION_QUOTE_SHARE,
                    bookDescriptionWithText);
        } else {
            statistics.log(EVENT_TEXT_SELECTION,
                    ACTION_TEXT_SELECTION_SHARE,
                    bookDescriptionWithText);
        }
    }

    public void logShareAllQuotesAction(@NonNull BookInfo bookInfo) {
        // Logs the export of all quotes under EVENT_QUOTES with the book description as the label.
        String bookDescription = describeBook(bookInfo);

        Statistics statistics = Statistics.getInstance();
        statistics.log(EVENT_QUOTES, ACTION_QUOTE_SHARE_ALL, bookDescription);
    }

    public void logSelectedTextActions(@NonNull String action, @NonNull String bookDescription) {
        // Takes an already built book description instead of a BookInfo. Only copy and cancel are
        // logged; other actions are dropped silently.
        if (action.equals(ACTION_TEXT_SELECTION_COPY) ||
                action.equals(ACTION_TEXT_SELECTION_CANCEL)) {
            Statistics statistics = Statistics.getInstance();
            statistics.log(EVENT_TEXT_SELECTION, action, bookDescription);
        }
    }

    @NonNull
    public String getDescriptionForErrorReport(@NonNull BookInfo bookInfo, @Nullable String message) {
        // Builds "fileName [message]; description", for example "a.epub [boom]; Title". The
        // message part is left out when the message is null.
        String fileName = bookInfo.getFileName();
        String bookDescription = bookInfo.getDescription();
        String bookTitle = fileName;

        if (message != null) {
            bookTitle += " [" + message + "]";
        }

        // The description is appended only when it differs from the file name. When both are
        // "a.epub", the result is just "a.epub [boom]".
        bookTitle += fileName.equals(bookDescription) ? "" : "; " + bookDescription;
        return bookTitle;
    }

    /**
     * Filters against the twelve SCREEN_NAME_* constants before handing off to trackScreen. The
     * constant-first equals form keeps the comparison on a known non-null string.
     */
    public void logCurrentScreen(@NonNull String screenName) {
        // Трекаются только перечисленные экраны.
        if (SCREEN_NAME_LIBRARY.equals(screenName) ||
                SCREEN_NAME_SIDEBAR_MENU.equals(screenName) ||
                SCREEN_NAME_SEARCH_RESULTS.equals(screenName) ||
                SCREEN_NAME_READER.equals(screenName) ||
                SCREEN_NAME_READER_SETTINGS.equals(screenName) ||
                SCREEN_NAME_FOOTNOTE.equals(screenName) ||
                SCREEN_NAME_TABLE_OF_CONTENTS.equals(screenName) ||
                SCREEN_NAME_BOOKMARKS.equals(screenName) ||
                SCREEN_NAME_QUOTES.equals(screenName) ||
                SCREEN_NAME_BROWSER.equals(screenName) ||
                SCREEN_NAME_PICTURE_VIEWER.equals(screenName) ||
                SCREEN_NAME_FILE_PICKER.equals(screenName)) {
            trackScreen(screenName);
        }
    }

    void trackScreen(@NonNull String screenName) {
        // Logs only when the name differs from the last tracked one: the sequence A, A, B, A logs
        // A, B, A. The field starts as null, so the first call always logs.
        if (currentScreenName == null || !currentScreenName.equals(screenName)) {
            Statistics statistics = Statistics.getInstance();
            statistics.logScreenName(screenName);

            // Updated only after a successful log. Names rejected by logCurrentScreen never reach
            // it, so they do not reset the duplicate check.
            currentScreenName = screenName;
        }
    }

    @NonNull
    String describeBook(@NonNull BookInfo bookInfo) {
        // Every book label in this class goes through here, so changing it changes
        // describeBookWithText and all book entries together.
        return bookInfo.getDescription();
    }

    @NonNull
    private String describeBookWithText(@NonNull BookInfo bookInfo,
                                        @NonNull String theText) {
        String bookDescription = describeBook(bookInfo);
        // " | " separates the book description from the added text in every combined label.
        return bookDescription + " | " + theText;
    }

    void logReaderOpenEvent(@NonNull BookInfo bookInfo, @NonNull String readerOpenLocation) {
        String bookDescription = describeBook(bookInfo);
        Statistics statistics = Statistics.getInstance();
        // Fixed order of three entries under EVENT_OPEN_BOOK_IN_READER: location, then book
        // description, then file format.
        statistics.log(EVENT_OPEN_BOOK_IN_READER, ACTION_LOCATION, readerOpenLocation);
        statistics.log(EVENT_OPEN_BOOK_IN_READER, ACTION_BOOK, bookDescription);

        logFileExtensionForEvent(EVENT_OPEN_BOOK_IN_READER, bookInfo);
    }

    private void logFileExtensionForEvent(@NonNull String event, @NonNull BookInfo bookInfo) {
        String fileExtension = bookInfo.getFileExtension();

        // A switch on String works here because the case labels are compile-time constants. Only
        // import, open and delete log a format; any other event only reaches Log.e.
        switch (event) {
            case EVENT_IMPORT_BOOK:
            case EVENT_OPEN_BOOK_IN_READER:
            case EVENT_DELETE_BOOK:
                Statistics statistics = Statistics.getInstance();
                statistics.log(event, ACTION_FILE_FORMAT, fileExtension);
                break;
            default:
                Log.e(logTag, "logFileExtensionForEvent: Wrong eventType = " + event);
                break;
        }
    }
}
