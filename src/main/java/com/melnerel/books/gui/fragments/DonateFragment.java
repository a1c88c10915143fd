/*
 * Runs the donate screen: a horizontal list of purchasable products, a badge list of archived
 * purchases, and a cat image that reacts to touch. screenPresenter loads products and handles
 * purchases, passing results back through populateProductsInfo and showMessage. catPresenter
 * receives every touch and click on the cat and calls back startCatInteraction, which plays an
 * animation and a vibration. Between onStart and onStop the root scroll view asks
 * allowInterceptTouchEvent whether it may take a gesture or must leave it to the cat.
 */
package com.melnerel.books.gui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.data.donate.Product;
import com.melnerel.books.gui.activities.ICustomActionBarHolder;
import com.melnerel.books.gui.adapters.OnItemClickListener;
import com.melnerel.books.gui.adapters.PurchasableProductsAdapter;
import com.melnerel.books.gui.view.InterceptionDelegatingScrollView;
import com.melnerel.books.gui.view.TouchableImageView;
import com.melnerel.books.gui.views.ICustomActionBar;
import com.melnerel.books.mvp.presenters.DonateScreenPresenter;
import com.melnerel.books.mvp.presenters.InteractiveCatPresenter;
import com.melnerel.books.mvp.presenters.TouchGestureHandler;
import com.melnerel.books.mvp.views.IDonateScreenMvpView;
import com.melnerel.books.mvp.views.IInteractiveCatMvpView;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that contains product purchase options, a cat picture, and list of earned badges.
 */
public class DonateFragment extends MvpAppCompatFragment
		implements View.OnTouchListener,
		InterceptionDelegatingScrollView.ITouchEventInterceptDelegate,
		IDonateScreenMvpView, IInteractiveCatMvpView {
	private static final String logTag = "DonateFragment";

	/**
	 * Both presenters are package-private so the binder class in this package can assign them.
	 */
	@InjectPresenter
	DonateScreenPresenter screenPresenter;

	@InjectPresenter
	InteractiveCatPresenter catPresenter;

	private RecyclerView mealList;
	private RecyclerView archivedProductsList;
	private View archivedProductsLayout;
	private TouchableImageView catImage;
	private InterceptionDelegatingScrollView rootScrollView;
	/**
	 * Swapped into catImage during an interaction, then replaced by catStaticDrawable 1100 ms
	 * later.
	 */
	private AnimatedVectorDrawableCompat catAnimatedDrawable;
	private VectorDrawableCompat catStaticDrawable;

	/**
	 * Vibrator pattern in milliseconds: wait 0, vibrate 200, pause 200, vibrate 400, pause 200,
	 * for 1000 ms in all.
	 */
	@SuppressWarnings("PointlessArithmeticExpression")
	private final long[] vibrationPattern = new long[] {
			0 * 0, 200 * 1, 200 * 1, 400 * 1, 200 * 1
	};
	/**
	 * Bound to the looper of the thread that builds the fragment; it posts the delayed return to
	 * the static cat image.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP, so each press turns into at most one
	 * performClick.
	 */
	private boolean touchPressed = false;

	/**
	 * Used by the binder in place of the no-argument constructor, so the cat presenter receives a
	 * gesture handler.
	 */
	@ProvidePresenter
	InteractiveCatPresenter createCatPresenter() {
		return new InteractiveCatPresenter(new TouchGestureHandler());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// @formatter:off
		final View view = inflater.inflate(R.layout.fragment_donate, container, false);
		mealList              = view.findViewById(R.id.rvMeal);
		archivedProductsList  = view.findViewById(R.id.rvArchivedProducts);
		catImage              = view.findViewById(R.id.imgDonateCat);
		archivedProductsLayout= view.findViewById(R.id.layoutArchivedProducts);
		rootScrollView        = view.findViewById(R.id.scrRoot);
		// create can return null, which is why startCatInteraction checks catAnimatedDrawable
		// before using it.
		catAnimatedDrawable   = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.avd_donate_cat);
		catStaticDrawable     = VectorDrawableCompat.create(getResources(), R.drawable.vd_donate_cat, null);
		// @formatter:on
		initViews(view);

		// The screen is logged only on first creation, not when it is recreated from saved state.
		if (savedInstanceState == null)
			new StatisticsHelper().logCurrentScreen("Поддержать разработчиков");
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The same literal 10 is passed to onPurchaseClicked in populateProductsInfo.
		screenPresenter.processOnActivityResult(requestCode, resultCode, data, 10, "Экран \"Покорми eBoox\"");
	}

	@Override
	public void onStart() {
		super.onStart();
		// The fragment is the scroll view's intercept delegate only while started, and onStop
		// clears it before super.onStop.
		if (rootScrollView != null)
			rootScrollView.setTouchEventInterceptDelegate(this);
	}

	@Override
	public void onStop() {
		if (rootScrollView != null)
			rootScrollView.setTouchEventInterceptDelegate(null);
		super.onStop();
	}

	private void initViews(@NonNull View root) {
		screenPresenter.init();
		// When the host activity has a shared custom action bar, it gets this screen's title and
		// all existing menu items are removed.
		if (getActivity() instanceof ICustomActionBarHolder) {
			ICustomActionBar customBar = ((ICustomActionBarHolder) getActivity()).getCustomActionBar();
			if (customBar != null) {
				customBar.setTitle(getString(R.string.menu_item_donate), 0);
				customBar.getMenuView().getMenu().clear();  // clear menu
			}
		}

		final Context context = root.getContext();
		// Both product lists scroll horizontally.
		mealList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		archivedProductsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		// The click listener is reached through onTouch, which calls performClick when a press is
		// released.
		catImage.setOnClickListener(v -> catPresenter.onCatClicked());
		catImage.setOnTouchListener(this);

		if (App.DEBUG) {
			// In debug builds, a long press on the title asks for confirmation and then discards
			// all purchases; returning false leaves the long click unconsumed.
			root.findViewById(R.id.tvDonateTitle).setOnLongClickListener(v -> {
				new AlertDialog.Builder(context)
						.setMessage("Consume all purchases? WARNING: Spent money will not be refunded!")
						.setNegativeButton(R.string.btnCancel, null)
						.setPositiveButton(R.string.btnYes, (dialog, which) -> screenPresenter.discardAllPurchases()).show();
				return false;
			});
		}
	}

	/** Detects whether cat image was fully set visible in the scroll view */
	private boolean isCatFullyVisible() {
		// Only the bottom edge is tested, e.g. top 900 + height 300 = 1200 <= scroll height 1000 +
		// scrollY 250 = 1250, so the cat counts as fully visible.
		return catImage != null && rootScrollView != null &&
				catImage.getTop() + catImage.getHeight() <= rootScrollView.getHeight() + rootScrollView.getScrollY();
	}

	@Override
	@SuppressLint("MissingPermission")
	public void startCatInteraction() {
		// Does nothing while detached or when the animated drawable could not be created.
		if (getContext() != null && catAnimatedDrawable != null) {
			Drawable drawable = catImage.getDrawable();
			// A running animation is not restarted, so repeated taps during the 1100 ms window
			// have no effect.
			boolean isAnimated = drawable instanceof Animatable && ((Animatable) drawable).isRunning();
			if (!isAnimated) {
				// Clears any pending revert from an earlier run before posting a new one, so an
				// old timer cannot cut the new animation short.
				handler.removeCallbacksAndMessages(null);
				//noinspection ConstantConditions
				handler.postDelayed(() -> {
					// The revert is skipped if the fragment is no longer attached to an activity.
					if (getActivity() != null && getActivity().getResources() != null)
						catImage.setImageDrawable(catStaticDrawable);
				}, 1100);

				if (getContext() != null) {
					// The pattern plays once, because a repeat index of -1 means no repeat.
					Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
					if (vibrator != null)
						vibrator.vibrate(vibrationPattern, -1);
				}

				// The animated drawable must be set on the image before start() is called.
				catImage.setImageDrawable(catAnimatedDrawable);
				catAnimatedDrawable.start();
			}
		}
	}

	@Override
	public void populateProductsInfo(@NonNull List<Product> products) {
		// @formatter:off
		List<Product> mealPurchases      = new ArrayList<>();
		List<Product> archivedPurchases  = new ArrayList<>();
		// Products are split like this: [A not archived, B archived and acquired, C archived not
		// acquired] gives meals [A] and badges [B]; in debug builds the badges are [B, C].
		for (Product product : products) {
			if (product.isArchived()) {
				if (product.isAcquired() || App.DEBUG)
					archivedPurchases.add(product);
			} else {
				mealPurchases.add(product);
			}
		}

		// Both lists share this listener, which passes the product id, the activity and this
		// fragment to the presenter.
		OnItemClickListener<String> onPurchaseClicked = (id, position) ->
				screenPresenter.onPurchaseClicked(getActivity(), this, id, 10);
		// @formatter:on

		// Set meal purchases
		PurchasableProductsAdapter adapter = new PurchasableProductsAdapter(mealPurchases, R.layout.list_item_donate_meal, onPurchaseClicked);
		mealList.setAdapter(adapter);

		Log.v(logTag, "badges: " + archivedPurchases.size());
		// The badge section is made visible only when at least one badge is present.
		if (archivedPurchases.size() > 0) {
			// Set archived purchases (badges)
			archivedProductsLayout.setVisibility(View.VISIBLE);
			adapter = new PurchasableProductsAdapter(archivedPurchases, R.layout.list_item_donate_image_popup, onPurchaseClicked);
			archivedProductsList.setAdapter(adapter);
		}
	}

	@Override
	public void onProductPurchased() {
	}

	@Override
	public void showMessage(int resId, boolean isShortDuration) {
		// Messages are dropped when the fragment has no context.
		if (getContext() != null)
			Toast.makeText(getContext(), resId, isShortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	@Override
	public void showMessage(@NonNull String message, boolean isShortDuration) {
		if (getContext() != null)
			Toast.makeText(getContext(), message, isShortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onTouch(@Nullable View view, @NonNull MotionEvent event) {
		// The presenter sees every event first, before the press state below is updated.
		catPresenter.onCatTouched(event);
		switch (event.getAction()) {
			// Consuming ACTION_DOWN is what keeps the following MOVE and UP events coming to this
			// listener.
			case MotionEvent.ACTION_DOWN:
				touchPressed = true;
				return true;

			case MotionEvent.ACTION_MOVE:
				return true;

			case MotionEvent.ACTION_UP:
				// A release after a tracked press becomes a click, which reaches
				// catPresenter.onCatClicked through the click listener.
				if (touchPressed) {
					touchPressed = false;
					view.performClick();
					return true;
				}
				break;
		}
		// Any other action, such as a cancel, is reported as not handled.
		return false;
	}

	/**
	 * When cat can't be fully shown in the visible area of the scroll view, we have to forbid
	 * interception of the touch events, so rootScrollView can handle them - scrolls internal content.
	 * But if we can see our cat without scrolling rootScrollView (can be scrolled, but not requires)
	 * we need to give our cat an ability to intercept touch events.
	 */
	@Override
	public boolean allowInterceptTouchEvent(@Nullable MotionEvent event) {
		if (event != null && rootScrollView != null && catImage != null) {
			// Adds scrollY to the touch's Y so it can be compared with the image's bounds in
			// scrolled content; X is used unchanged. E.g. Y 100 + scrollY 500 = 600 lies inside an
			// image with top 550 and height 300.
			float eventY = event.getY() + rootScrollView.getScrollY();
			boolean isTouchOnImage =
					catImage.getTop() < eventY && eventY < catImage.getTop() + catImage.getHeight() &&
							catImage.getLeft() < event.getX() && event.getX() < catImage.getLeft() + catImage.getWidth();

			if (isTouchOnImage)
				// If cat can be fully visible in rootScrollView key area when scrolling root ScrollView
				// cat will remain visibly static, so there is no point to keep returning true here.
				return !isCatFullyVisible();
			else
				return true;    // rootScrollView must handle touch events
		} else {
			// Without an event or the views, the scroll view is allowed to intercept.
			return true;
		}
	}
}
