/*
 * Records every call made on IServerBookDownloadMvpView as a command object, forwards it to each
 * attached view, and keeps a queue so views that attach later or are recreated get the calls
 * replayed. Each public method follows the same order: build the command, let viewCommands queue
 * it under its strategy, stop if no view is attached, otherwise record it in each view's current
 * state and call the view, then let the strategy finish with it. The inner command classes carry
 * the call's arguments with a tag and strategy, and apply repeats the call on a view during
 * restore.
 */
package com.melnerel.books.mvp.views;

import android.support.v4.util.LongSparseArray;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.ViewCommands;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.Iterator;
import java.util.Set;

public class IServerBookDownloadMvpView$$State extends MvpViewState<IServerBookDownloadMvpView> implements IServerBookDownloadMvpView
{
  /**
   * Queue of commands kept for replay; its contents are shaped by each command's strategy in
   * beforeApply and afterApply.
   */
  private ViewCommands<IServerBookDownloadMvpView> viewCommands = new ViewCommands<>();

  public void restoreState(IServerBookDownloadMvpView view, Set<ViewCommand<IServerBookDownloadMvpView>> currentState)
  {
    // With nothing queued there is nothing to replay; otherwise reapply hands stored commands to
    // the view, with currentState listing those it already received.
    if (this.viewCommands.isEmpty()) {
      return;
    }
    this.viewCommands.reapply(view, currentState);
  }

  public void onBookDownloadFinished(long bookServerId, boolean isBookDownloaded)
  {
    OnBookDownloadFinishedCommand command = new OnBookDownloadFinishedCommand(bookServerId, isBookDownloaded);
    // Queued before the attached views are checked, so a result reported while no view is attached
    // still waits in the queue when one attaches.
    this.viewCommands.beforeApply(command);
    // Returning here skips afterApply, so under OneExecutionStateStrategy the command stays queued
    // and is delivered to the next view that restores state.
    if ((this.mViews == null) || (this.mViews.isEmpty())) {
      return;
    }
    Iterator iterator = this.mViews.iterator();
    while (iterator.hasNext())
    {
      IServerBookDownloadMvpView view = (IServerBookDownloadMvpView)iterator.next();
      // Marking the command in the view's current state before calling it lets a later restore
      // tell that this view already received it.
      getCurrentState(view).add(command);
      view.onBookDownloadFinished(bookServerId, isBookDownloaded);
    }
    // The strategy's post-step; for a one-execution command this is where it leaves the queue
    // after being delivered.
    this.viewCommands.afterApply(command);
  }

  public void updateDownloadsProgress(LongSparseArray<Integer> bookDownloadsProgressInfo)
  {
    UpdateDownloadsProgressCommand command = new UpdateDownloadsProgressCommand(bookDownloadsProgressInfo);
    // Under AddToEndSingleStrategy any earlier progress command is replaced, so the queue holds
    // only the latest snapshot.
    this.viewCommands.beforeApply(command);
    if ((this.mViews == null) || (this.mViews.isEmpty())) {
      return;
    }
    Iterator iterator = this.mViews.iterator();
    while (iterator.hasNext())
    {
      IServerBookDownloadMvpView view = (IServerBookDownloadMvpView)iterator.next();
      getCurrentState(view).add(command);
      view.updateDownloadsProgress(bookDownloadsProgressInfo);
    }
    this.viewCommands.afterApply(command);
  }

  public void showMessage(int msgResourceId, boolean isShortDuration)
  {
    ShowMessageCommand command = new ShowMessageCommand(msgResourceId, isShortDuration);
    this.viewCommands.beforeApply(command);
    if ((this.mViews == null) || (this.mViews.isEmpty())) {
      return;
    }
    Iterator iterator = this.mViews.iterator();
    while (iterator.hasNext())
    {
      IServerBookDownloadMvpView view = (IServerBookDownloadMvpView)iterator.next();
      getCurrentState(view).add(command);
      view.showMessage(msgResourceId, isShortDuration);
    }
    this.viewCommands.afterApply(command);
  }

  public void showMessage(String message, boolean isShortDuration)
  {
    // The String overload has its own class, ShowMessage1Command, since ShowMessageCommand carries
    // the resource-id form; both share the tag showMessage.
    ShowMessage1Command command = new ShowMessage1Command(message, isShortDuration);
    this.viewCommands.beforeApply(command);
    if ((this.mViews == null) || (this.mViews.isEmpty())) {
      return;
    }
    Iterator iterator = this.mViews.iterator();
    while (iterator.hasNext())
    {
      IServerBookDownloadMvpView view = (IServerBookDownloadMvpView)iterator.next();
      getCurrentState(view).add(command);
      view.showMessage(message, isShortDuration);
    }
    this.viewCommands.afterApply(command);
  }

  /**
   * Inner, not static, so apply can reach the outer view state's getCurrentState.
   */
  public class OnBookDownloadFinishedCommand extends ViewCommand<IServerBookDownloadMvpView>
  {
    public final long bookServerId;
    public final boolean isBookDownloaded;

    OnBookDownloadFinishedCommand(long bookServerId, boolean isBookDownloaded)
    {
      super("onBookDownloadFinished", OneExecutionStateStrategy.class);
      this.bookServerId = bookServerId;
      this.isBookDownloaded = isBookDownloaded;
    }

    public void apply(IServerBookDownloadMvpView view)
    {
      view.onBookDownloadFinished(this.bookServerId, this.isBookDownloaded);
      // Recording itself after the call keeps the view's current state in step during replay, as
      // the direct calls above do.
      getCurrentState(view).add(this);
    }
  }

  public class ShowMessage1Command extends ViewCommand<IServerBookDownloadMvpView>
  {
    public final boolean isShortDuration;
    public final String message;

    ShowMessage1Command(String message, boolean isShortDuration)
    {
      super("showMessage", OneExecutionStateStrategy.class);
      this.message = message;
      this.isShortDuration = isShortDuration;
    }

    public void apply(IServerBookDownloadMvpView view)
    {
      view.showMessage(this.message, this.isShortDuration);
      getCurrentState(view).add(this);
    }
  }

  public class ShowMessageCommand extends ViewCommand<IServerBookDownloadMvpView>
  {
    public final boolean isShortDuration;
    public final int msgResourceId;

    ShowMessageCommand(int msgResourceId, boolean isShortDuration)
    {
      super("showMessage", OneExecutionStateStrategy.class);
      this.msgResourceId = msgResourceId;
      this.isShortDuration = isShortDuration;
    }

    public void apply(IServerBookDownloadMvpView view)
    {
      view.showMessage(this.msgResourceId, this.isShortDuration);
      getCurrentState(view).add(this);
    }
  }

  public class UpdateDownloadsProgressCommand extends ViewCommand<IServerBookDownloadMvpView>
  {
    public final LongSparseArray<Integer> bookDownloadsProgressInfo;

    UpdateDownloadsProgressCommand(LongSparseArray<Integer> bookDownloadsProgressInfo)
    {
      super("updateDownloadsProgress", AddToEndSingleStrategy.class);
      // Keeps the array reference it was given, not a copy, so a replay shows whatever the array
      // holds at that moment.
      this.bookDownloadsProgressInfo = bookDownloadsProgressInfo;
    }

    public void apply(IServerBookDownloadMvpView view)
    {
      view.updateDownloadsProgress(this.bookDownloadsProgressInfo);
      getCurrentState(view).add(this);
    }
  }
}
