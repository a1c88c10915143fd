/*
 * Shows a dialog for editing a book's title and authors. newInstance packs the BookInfo and a
 * joined author string into the arguments. On first creation onCreate passes them to
 * presenter.init, and closes the dialog if no book arrived. onCreateDialog builds the views and
 * sends each text change and button press to the presenter, and only then calls onDialogCreate.
 * The view methods below fill the fields, toggle the OK button, hand the edited book to the parent
 * fragment and dismiss the dialog.
 */
package com.melnerel.books.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.melnerel.books.R;
import com.melnerel.books.data.ICallbackResultListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.mvp.presenters.EditBookDetailsPresenter;
import com.melnerel.books.mvp.views.IEditBookDetailsMvpView;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.SoftwareKeyboardUtils;

import java.io.Serializable;
import java.util.List;

public class EditBookDetailsFragment extends MvpAppCompatDialogFragment implements IEditBookDetailsMvpView {
	private static final String logTag = "EditBookDetailsFragment";

	@InjectPresenter
	EditBookDetailsPresenter presenter;

	private TextInputLayout titleInputLayout;
	private EditText titleEdit;
	private TextInputLayout authorInputLayout;
	private EditText authorEdit;

	private TextView okButton;
	/**
	 * Alpha for the disabled OK button, loaded in onCreateDialog; it stays 0 until then.
	 */
	private float disabledButtonAlpha = 0f;

	public EditBookDetailsFragment() {
		// Required empty public constructor
	}

	public static EditBookDetailsFragment newInstance(@NonNull BookInfo book) {
		// @formatter:off
		final List<String> authorsList = book.getAuthors();
		// List.toString gives "[A, B]", and stripping the brackets leaves "A, B"; a null list
		// becomes "".
		final String authorsStr= authorsList != null ? authorsList.toString().replace("[", "").replace("]", "") : "";
		final Bundle bundle = new Bundle();
		bundle.putSerializable("book_info", book);
		bundle.putString("book_authors", authorsStr);
		final EditBookDetailsFragment fragment = new EditBookDetailsFragment();
		fragment.setArguments(bundle);
		// @formatter:on
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the presenter is not initialised again from the arguments.
		if (savedInstanceState == null) {
			final Bundle args = getArguments();

			Serializable bookSerializable = args.getSerializable("book_info");
			if (bookSerializable != null && bookSerializable instanceof BookInfo) {
				BookInfo book = (BookInfo) bookSerializable;
				String authors = args.getString("book_authors");
				// init runs only when the authors string is present, which newInstance always
				// supplies.
				if (authors != null) {
					Log.v(logTag, "onCreate: book = " + book.toString());
					presenter.init(book, book.getTitle(), authors);
				}
			}

			// A missing or wrongly typed book argument leaves the presenter without a book, so the
			// dialog closes instead of showing.
			if (presenter.getBook() == null) {
				Log.e(logTag, "IllegalArgumentException: book must be passed");
				this.closeScreen();
				return;
			}
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getContext(), R.style.DialogFragmentThemeFloat);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.fragment_edit_book_title_author);

		titleInputLayout = dialog.findViewById(R.id.input_title);
		titleEdit = dialog.findViewById(R.id.book_title);
		titleEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit sends the whole current text, so the presenter always holds the latest
				// title.
				presenter.onChangeTitle(titleEdit.getText().toString());
			}
		});

		authorInputLayout = dialog.findViewById(R.id.input_author);
		authorEdit = dialog.findViewById(R.id.book_author);
		authorEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Sends the whole author text on each change, in the same way as the title.
				presenter.onChangeAuthors(authorEdit.getText().toString());
			}
		});

		okButton = dialog.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(view ->
				presenter.onOkClicked(titleEdit.getText().toString(), authorEdit.getText().toString()));

		TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(view -> presenter.onCancelClicked());

		// get transparency value for disabled button
		TypedValue alphaValue = new TypedValue();
		getResources().getValue(R.dimen.alpha_disabled_dialog_button, alphaValue, true);
		disabledButtonAlpha = alphaValue.getFloat();
		// The initial alpha matches whatever enabled state the layout gives the button.
		okButton.setAlpha(okButton.isEnabled() ? 1f : disabledButtonAlpha);
		// Called last, because the view callbacks it may trigger use the fields assigned above.
		presenter.onDialogCreate();

		return dialog;
	}

	private void hideKeyboard() {
		// The keyboard is closed through whichever field has focus, falling back to the author
		// field.
		EditText editField = titleEdit.hasFocus() ? titleEdit : authorEdit;
		SoftwareKeyboardUtils keyboardUtils = new SoftwareKeyboardUtils();
		keyboardUtils.closeKeyboard(editField, getActivity());
	}

	@Override
	public void fillBookDetailsFields(@NonNull String title, @NonNull String authors) {
		// Hint animation is off during setText, so the floating label moves straight to its raised
		// position instead of animating.
		titleInputLayout.setHintAnimationEnabled(false);
		titleEdit.setText(title);
		titleInputLayout.setHintAnimationEnabled(true);

		authorInputLayout.setHintAnimationEnabled(false);
		authorEdit.setText(authors);
		authorInputLayout.setHintAnimationEnabled(true);
	}

	@Override
	public void applyChanges(@NonNull BookInfo book) {
		// The edited book reaches only a parent fragment that implements ICallbackResultListener;
		// otherwise nothing receives it.
		if (getParentFragment() instanceof ICallbackResultListener) {
			((ICallbackResultListener) getParentFragment()).onResult(book);
		}
	}

	@Override
	public void updateActionButtons(@NonNull String title, @NonNull String authors) {
		// OK is enabled exactly when the title is non-empty, and authors are ignored, e.g. title
		// "" disables it; the button is updated only when that state changes.
		boolean enabled = !TextUtils.isEmpty(title);
		boolean canEnable = enabled != okButton.isEnabled();
		if (canEnable) {
			okButton.setEnabled(enabled);
			okButton.setAlpha(enabled ? 1f : disabledButtonAlpha);
		}
	}

	@Override
	public void closeScreen() {
		hideKeyboard();
		// Allowing state loss lets the dialog close even after its state has been saved.
		super.dismissAllowingStateLoss();
	}
}
