/*
 * Shows the chapter list of the current book in the navigation panel, and tapping a chapter jumps
 * to where it starts. getItemsAdapter builds the adapter from currentBook's chapters and stores
 * the current chapter index. onListPopulated later reads that stored index, so it depends on
 * getItemsAdapter having run first. It then scrolls the list so that chapter sits a fixed pixel
 * offset from the top.
 */
package com.melnerel.books.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrovex.engbook.forpublic.AlOneContent;
import com.melnerel.books.R;
import com.melnerel.books.gui.adapters.ChaptersAdapter;
import com.melnerel.books.gui.adapters.OnItemClickListener;
import com.melnerel.books.utils.Log;

import java.util.ArrayList;

public class ChapterListFragment extends BookNavigationSectionFragment {
	private static final String logTag = "ChapterListFragment";

	/**
	 * Pixel offset for the auto-scroll, read from resources on first use; 0 means it has not been
	 * loaded yet.
	 */
	private int autoScrollOffset = 0;
	/**
	 * Index of the book's current chapter, stored by getItemsAdapter and never negative.
	 */
	private int currentChapterIndex = 0;

	public ChapterListFragment() {
		this.sectionType = SectionType.ST_CHAPTERS;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Blanks the empty-list label, so no message appears when there are no chapters.
		tvNoNavigationItems.setText("");
	}

	@Override
	protected RecyclerView.Adapter<?> getItemsAdapter() {
		// @formatter:off
		final Context context = getContext();
		final ChaptersAdapter adapter;
		if (currentBook != null && context != null) {
			final ArrayList<AlOneContent> chapters = currentBook.getChapters();
			currentChapterIndex = currentBook.getCurrentChapterIndex();
			// A negative index is clamped, e.g. -1 becomes 0, so the adapter and the scroll always
			// get a valid position.
			currentChapterIndex = currentChapterIndex >= 0 ? currentChapterIndex : 0;
			final OnItemClickListener<String> onItemClickListener = (id, position) -> {
				// Clicks with a null or empty id are ignored; navigation uses the clicked position
				// in the captured chapters list, not the id.
				if (id != null && id.length() > 0) {
					Log.v(logTag, "Selected chapter: " + id);
					navigateToPosition(chapters.get(position).positionS);
				}
			};
			adapter = new ChaptersAdapter(context.getApplicationContext(),
					chapters,
					onItemClickListener,
					currentChapterIndex);
		} else {
			// No adapter is built when there is no book or the fragment is detached.
			adapter = null;
		}
		return adapter;
		// @formatter:on
	}

	@Override
	protected void onListPopulated() {
		super.onListPopulated();

		// scroll the list so that the current chapter is shown
		RecyclerView.LayoutManager manager = rvNavigationItems.getLayoutManager();
		// Index 0, including a clamped negative, needs no scroll; the instanceof test also rejects
		// a null manager.
		if (currentBook != null && currentChapterIndex > 0 && manager != null && manager instanceof LinearLayoutManager) {
			// The offset is loaded once and cached; a dimension that resolves to 0 is simply read
			// again next time.
			if (autoScrollOffset == 0 && getContext() != null)
				autoScrollOffset = getContext().getResources().getDimensionPixelSize(R.dimen.offset_current_chapter_auto_scroll_contents_list);
			((LinearLayoutManager) manager).scrollToPositionWithOffset(currentChapterIndex, autoScrollOffset);
		}
	}
}
