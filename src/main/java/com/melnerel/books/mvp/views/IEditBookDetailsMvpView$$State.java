/*
 * Records each edit-book-details call as a command, queues it by its strategy, and forwards it to
 * every attached view. The field contents, the applied BookInfo and the button state are kept as
 * the newest command of each tag, so a reattached view gets them back through restoreState.
 * closeScreen is marked to run only once.
 */
package com.melnerel.books.mvp.views;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.melnerel.books.data.book.BookInfo;

import java.util.Set;

public class IEditBookDetailsMvpView$$State extends MvpViewState<IEditBookDetailsMvpView> implements IEditBookDetailsMvpView
{
    /**
     * Filled by every method below before any view is reached, and read only by restoreState.
     */
    private ViewCommands<IEditBookDetailsMvpView> viewCommands = new ViewCommands<>();

    @Override
    public void restoreState(IEditBookDetailsMvpView view, Set<ViewCommand<IEditBookDetailsMvpView>> currentState)
    {
        // No queued commands means the reattached view is left as it is.
        if (viewCommands.isEmpty())
        {
            return;
        }

        // Commands already in this view's currentState are skipped, so none are applied to it
        // twice.
        viewCommands.reapply(view, currentState);
    }

    public void fillBookDetailsFields(String title, String authors)
    {
        FillBookDetailsFieldsCommand fillBookDetailsFieldsCommand = new FillBookDetailsFieldsCommand(title, authors);
        // Example: calling fillBookDetailsFields twice while no view is attached leaves only the
        // second title and authors queued, because AddToEndSingleStrategy replaces the entry that
        // has the same tag.
        viewCommands.beforeApply(fillBookDetailsFieldsCommand);

        // Returning here also skips afterApply, so the queue stays as beforeApply left it.
        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(IEditBookDetailsMvpView view : mViews)
        {
            // Recorded before the view call so a replay during the same attach does not repeat it.
            getCurrentState(view).add(fillBookDetailsFieldsCommand);
            view.fillBookDetailsFields(title, authors);
        }

        viewCommands.afterApply(fillBookDetailsFieldsCommand);
    }

    public void closeScreen()
    {
        CloseScreenCommand closeScreenCommand = new CloseScreenCommand();
        // If the screen is closed while no view is attached, the command waits in the queue, and
        // the next view to attach is closed during restoreState.
        viewCommands.beforeApply(closeScreenCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(IEditBookDetailsMvpView view : mViews)
        {
            getCurrentState(view).add(closeScreenCommand);
            view.closeScreen();
        }

        viewCommands.afterApply(closeScreenCommand);
    }

    public void applyChanges(BookInfo bookInfo)
    {
        ApplyChangesCommand applyChangesCommand = new ApplyChangesCommand(bookInfo);
        // applyChanges uses AddToEndSingleStrategy, so the latest BookInfo stays queued after
        // delivery and is passed again to any view that attaches later.
        viewCommands.beforeApply(applyChangesCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(IEditBookDetailsMvpView view : mViews)
        {
            getCurrentState(view).add(applyChangesCommand);
            view.applyChanges(bookInfo);
        }

        viewCommands.afterApply(applyChangesCommand);
    }

    public void updateActionButtons(String title, String authors)
    {
        UpdateActionButtonsCommand updateActionButtonsCommand = new UpdateActionButtonsCommand(title, authors);
        // updateActionButtons has its own tag, so it is replaced independently of
        // fillBookDetailsFields even though both carry title and authors.
        viewCommands.beforeApply(updateActionButtonsCommand);

        if (mViews == null || mViews.isEmpty())
        {
            return;
        }

        for(IEditBookDetailsMvpView view : mViews)
        {
            getCurrentState(view).add(updateActionButtonsCommand);
            view.updateActionButtons(title, authors);
        }

        viewCommands.afterApply(updateActionButtonsCommand);
    }

    /**
     * Keeps both strings so the fields can be refilled on replay; the tag and strategy passed to
     * super decide how it is queued.
     */
    public class FillBookDetailsFieldsCommand extends ViewCommand<IEditBookDetailsMvpView>
    {
        public final String title;
        public final String authors;

        FillBookDetailsFieldsCommand(String title, String authors)
        {
            super("fillBookDetailsFields", AddToEndSingleStrategy.class);
            this.title = title;
            this.authors = authors;
        }

        @Override
        public void apply(IEditBookDetailsMvpView mvpView)
        {
            mvpView.fillBookDetailsFields(title, authors);
            getCurrentState(mvpView).add(this);
        }
    }

    public class CloseScreenCommand extends ViewCommand<IEditBookDetailsMvpView>
    {
        CloseScreenCommand()
        {
            // One-execution, unlike the other three commands here, so closing does not stay in the
            // queue as lasting state.
            super("closeScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(IEditBookDetailsMvpView mvpView)
        {
            mvpView.closeScreen();
            getCurrentState(mvpView).add(this);
        }
    }

    public class ApplyChangesCommand extends ViewCommand<IEditBookDetailsMvpView>
    {
        public final BookInfo bookInfo;

        ApplyChangesCommand(BookInfo bookInfo)
        {
            super("applyChanges", AddToEndSingleStrategy.class);
            this.bookInfo = bookInfo;
        }

        @Override
        public void apply(IEditBookDetailsMvpView mvpView)
        {
            mvpView.applyChanges(bookInfo);
            getCurrentState(mvpView).add(this);
        }
    }

    public class UpdateActionButtonsCommand extends ViewCommand<IEditBookDetailsMvpView>
    {
        public final String title;
        public final String authors;

        UpdateActionButtonsCommand(String title, String authors)
        {
            // Same AddToEndSingleStrategy as fillBookDetailsFields, but its own tag keeps the two
            // entries apart.
            super("updateActionButtons", AddToEndSingleStrategy.class);
            this.title = title;
            this.authors = authors;
        }

        @Override
        public void apply(IEditBookDetailsMvpView mvpView)
        {
            mvpView.updateActionButtons(title, authors);
            getCurrentState(mvpView).add(this);
        }
    }
}
