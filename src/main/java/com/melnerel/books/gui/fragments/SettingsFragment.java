package com.melnerel.books.gui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.gui.activities.ICustomActionBarHolder;
import com.melnerel.books.gui.views.ICustomActionBar;
import com.melnerel.books.mvp.presenters.SettingsPresenter;
import com.melnerel.books.mvp.views.ISettingsView;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

/**
 * Описание элементов пользовательского интерфейса, доступных в "Настройках" программы.
 */
@MainThread
public class SettingsFragment extends MvpAppCompatFragment implements ISettingsView {

	/**
	 * Log tag is the simple class name, so entries from this fragment can be filtered by
	 * "SettingsFragment".
	 */
	private static final String TAG = SettingsFragment.class.getSimpleName();

	/** Длительность одной фазы анимации в мс. */
	public static final int ANIM_SINGLE_PHASE_DURATION_MS = 1000;

	/**
	 * GLOBAL type with a fixed tag keeps one presenter instance across fragment re-creation, so
	 * sync state survives rotation; the binder must use the same tag and type.
	 */
	@InjectPresenter(tag = "SettingsPresenter", type = PresenterType.GLOBAL)
	SettingsPresenter presenter;

	private View syncNowButton; // кнопка "Синхронизировать"
	private View cloudIdLayout; // строка с "Id синхронизации"
	private View logOutButton; // кнопка "Выйти" в строке "Id синхронизации"
	private TextView cloudIdText; // текстовое поле со строкой "Id синхронизации"
	private TextView syncDescriptionText; // описание функции синхронизации в разных состояних процесса
	private AlertDialog confirmDialog; // диалог с вопросом о подтверждении отключения синхронизации

	// управление анимацией иконки
	private final RotateAnimation syncRotation = new RotateAnimation(0.f, -360.f,
		RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * Guards against restarting or double-cancelling the rotation; it must be reset whenever the
	 * animation is cancelled.
	 */
	private boolean syncAnimating = false; // = true, когда идет анимация


	@Override
	@Nullable
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		//инциализация view компонентов
		syncNowButton = view.findViewById(R.id.imgSyncNow);
		cloudIdLayout = view.findViewById(R.id.layoutCloudId);
		logOutButton = view.findViewById(R.id.imgCloudLogOut);
		cloudIdText = view.findViewById(R.id.tvCloudId);
		syncDescriptionText = view.findViewById(R.id.tvSyncDescription);

		setupViews(); // инициализация view

		// The screen is reported to statistics only on first creation, not after restoring from
		// saved state.
		if (savedInstanceState == null) {
			(new StatisticsHelper()).logCurrentScreen("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
		}
		return view;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// setupViews casts the application context to App, so attaching to anything else fails
		// early here instead of with a ClassCastException later.
		if (!(context.getApplicationContext() instanceof App)) {
			throw new RuntimeException(context.getApplicationContext().toString() + " must be instance of App");
		}
	}


	@Override
	public void onStop() {
		// уберет диалог отключения синхронизации
		if (confirmDialog != null) {
			// Dismissing on stop keeps the dialog from leaking its window when the activity goes
			// away; a new one is built on each request.
			confirmDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Runs after super.onDetach; updateSyncAnimation only touches syncNowButton and the
		// rotation, so it works without an attached activity.
		updateSyncAnimation(false); // останавливаем анимацию
	}

	/**
	 * Позволяет инициализировать view компоненты.
	 */
	private void setupViews() {

		// Without an activity no listeners or animation settings are applied, and the sync button
		// stays inert.
		if (getActivity() != null) {
			// Cast relies on the check in onAttach.
			App app = (App) getContext().getApplicationContext();

			// инициализация презентера настройками пользователя
			presenter.init(app.getUserSettings());

			if (getActivity() instanceof ICustomActionBarHolder) {
				ICustomActionBar actionBar = ((ICustomActionBarHolder) getActivity()).getCustomActionBar();
				if (actionBar != null) {
					actionBar.setTitle(getString(R.string.menu_item_settings), 0);
					// Settings shows no action-bar menu items, so any left by a previous screen
					// are removed.
					actionBar.getMenuView().getMenu().clear();
				}
			}
			// getActivity() is read on each click, not captured once, so the current activity is
			// passed after re-creation.
			syncNowButton.setOnClickListener(v -> presenter.onSyncNowClicked(getActivity()));

			logOutButton.setOnClickListener(v -> presenter.onDisableSyncClicked());

			// One phase is a full turn lasting ANIM_SINGLE_PHASE_DURATION_MS; with INFINITE
			// repeats and a linear interpolator it spins at a steady speed until cancelled.
			syncRotation.setRepeatCount(Animation.INFINITE);
			syncRotation.setDuration(ANIM_SINGLE_PHASE_DURATION_MS);
			syncRotation.setInterpolator(new LinearInterpolator());
		}
	}

	/**
	 * Запускает/отменяет анимацию иконки синхронизации.
	 * @param enable false: остановить анимацию, true: запустить анимацию
	 */
	private synchronized void updateSyncAnimation(boolean enable) {
		// Before onCreateView the button is null and the call does nothing, so syncAnimating stays
		// unchanged.
		if (syncNowButton != null) {
			if (enable && !syncAnimating) {
				syncAnimating = true;
				syncNowButton.startAnimation(syncRotation);
			} else if (!enable && syncAnimating){
				// cancel() stops the shared RotateAnimation; the flag is then cleared so the next
				// enable starts it again.
				syncRotation.cancel();
				syncAnimating = false;
			}
		}
	}


	@Override @MainThread
	public void showMessage(@StringRes int message,  boolean longDuration) {
		// todo ТРЕБУЕТСЯ НАСТРОЙКА ДЛЯ longDuration (в том числе)
		Toast.makeText(presenter.getAppContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override @MainThread
	public void showMessage(@NonNull String message, boolean longDuration) {
		// todo ТРЕБУЕТСЯ НАСТРОЙКА ДЛЯ longDuration (в том числе)
		Toast.makeText(presenter.getAppContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Обновляет элементы интерфейса в соответствии с состоянием синхронизации.
	 * @param state текущее состояние синхронизации
	 */
	@Override
	public synchronized void onStateUpdated(@NonNull SyncManagerState state) {
		Log.v(TAG, "onStateUpdated = " + state);

		// Only STATE_ENABLED enables the log-out button; every other state disables it. The cloud
		// id row is visible only in ENABLED and SYNCHRONIZING, and the icon spins in the three
		// transitional states.
		switch (state) {
			case STATE_ENABLING:
				logOutButton.setEnabled(false);
				cloudIdLayout.setVisibility(View.GONE);

				updateSyncAnimation(true);
				syncDescriptionText.setText(R.string.tvSyncDescription);
				break;

			case STATE_ENABLED:
				logOutButton.setEnabled(true);
				cloudIdText.setText(presenter.getCloudId());

				updateSyncAnimation(false);
				cloudIdLayout.setVisibility(View.VISIBLE);
				syncDescriptionText.setText(R.string.tvSyncDescription_enabled);
				break;

			case STATE_DISABLING:
				logOutButton.setEnabled(false);
				cloudIdLayout.setVisibility(View.GONE);

				updateSyncAnimation(true);
				syncDescriptionText.setText(R.string.tvSyncDescription_enabled);
				//если требуется всплывающее сообщение - внести в обработчики
				break;

			case STATE_DISABLED:
				updateSyncAnimation(false);
				logOutButton.setEnabled(false);
				cloudIdLayout.setVisibility(View.GONE);

				syncDescriptionText.setText(R.string.tvSyncDescription);
				break;

			case STATE_SYNCHRONIZING:
				logOutButton.setEnabled(false);
				cloudIdText.setText(presenter.getCloudId());
				cloudIdLayout.setVisibility(View.VISIBLE);

				updateSyncAnimation(true);
				syncDescriptionText.setText(R.string.tvSyncDescription_enabled);
				break;
		}
	}

	@Override
	public void startActivityForResult(@NonNull Intent intent, int requestCode) {
		FragmentActivity activity = getActivity();
		// Started from the activity, so the result arrives in the activity's onActivityResult, not
		// in this fragment's.
		if (activity != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Вызывается, когда одно из необходимых для синхронизации разрешений выдано.
	 * Повторяет вызов метода начала процесса синхронизации.
	 */
	@Override
	public void onPermissionGrantedToSyncData() {
		presenter.onSyncNowClicked(getActivity());
	}

	/**
	 * Вызывается, когда разрешение на синхронизацию выдано.
	 * Повторяет вызов метода начала процесса синхронизации.
	 */
	@Override
	public void onPermissionGrantedToEnableCloudSync() {
		presenter.onSyncNowClicked(getActivity());
	}

	/**
	 * Диалог с предложением подтверждения операции отключения синхронизации.
	 */
	@Override
	public void showTurnOffSyncConfirmationDialog() {
		Context context = getContext();
		if (context != null) {
			// The reference is kept so that onStop can dismiss the dialog.
			confirmDialog = new AlertDialog.Builder(context)
				.setMessage(R.string.msg_cloud_sync_log_out_confirmation)
				.setNegativeButton(R.string.btnCancel, (dialog, which) -> presenter.onSyncTurnOffConfirmationDialogButtonClicked(false))
				.setPositiveButton(R.string.btnOk, (dialog, which) -> {
					presenter.onSyncTurnOffConfirmationDialogButtonClicked(true);
				})
				.show();
		}
	}
}
