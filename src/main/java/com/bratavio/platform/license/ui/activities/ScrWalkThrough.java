/*
 * A four-page onboarding walkthrough that moves between frames when the user presses Next or
 * flings horizontally, animating each frame in or out with 500 ms TranslateAnimations. The
 * isAnimating flag is shared by every transition method as a gate, and currentPage records which
 * step the Next button should advance from. The second page has two sub-steps, the 2b frame and
 * then the 2a overlay, so the indicator can read 2 while currentPage is still 1. Each frame's
 * image is loaded just before it animates in and is replaced with a transparent color after it
 * leaves. Skip and Get Started both store the checkbox state, start ScrLauncher when launchSource
 * is positive, and finish.
 */
package com.bratavio.platform.license.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.ui.views.PageIndicator;
import com.bratavio.platform.antitheft.util.SettingsUtil;

public class ScrWalkThrough extends BaseFragmentActivity implements
                OnClickListener {
		
	/**
	 * Read once when the class loads, as pixels from a dimension resource through the application
	 * context, and used by isOverlapping as a vertical margin.
	 */
	private static final int pageIndicatorTolerance = (int) ApplicationManager.getAppContext().getResources()
			.getDimension(LicenseResources.DimenResources.walkthrough_page_indicator_tolerance);

	// containers for different frames
	private View mobileImageView = null, firstFrame = null, secondFrame = null, thirdFrame = null, fourthFrame = null,
			secondFrameAlt = null, fourthFrameBackground = null, fourthFrameButtonLayout = null, statGroup = null;

	// Imageviews for different frames
	private ImageView firstFrameImage = null, secondFrameImage = null, thirdFrameImage = null, fourthFrameImage = null,
			secondFrameAltImage = null;

	// text view of description of different frames
	private View firstFrameTitle, firstFrameDescription, secondFrameTitle, secondFrameDescription,
			thirdFrameTitle, thirdFrameDescription;

	private Button  skipButton, nextButton, getStartedButton;
	private CheckBox statisticsCheckBox;
	private TextView statTextView;
	/**
	 * Set true when a slideView or translateView animation starts and false when it ends. Every
	 * frame-change method returns without doing anything while it is true, so a second tap or
	 * swipe cannot start a competing transition.
	 */
	private boolean isAnimating = false;
	/**
	 * Taken from the "id" intent extra. A value of 0 hides the statistics controls and finishes
	 * without starting ScrLauncher; a positive value shows them and starts ScrLauncher on exit.
	 */
	private int launchSource = 0;
	private PageIndicator pageIndicator;
	/**
	 * Only reaches 0, 1 or 2. On the fourth frame it stays at 2 and the Next button is hidden, so
	 * onClick never needs a case for 3.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LicenseResources.Layouts.walkthrough_base_layout);
		if(getIntent()!=null){
			// A missing extra leaves launchSource at 0, which behaves like the no-launcher case.
			launchSource = getIntent().getIntExtra("id", 0);
		}
		firstFrame = findViewById(LicenseResources.IdResources.ll_first_frame);
		firstFrameImage = (ImageView) firstFrame
				.findViewById(LicenseResources.IdResources.iv_first_frame);

		secondFrame = findViewById(LicenseResources.IdResources.ll_second_frame);
		secondFrameImage = (ImageView) secondFrame
				.findViewById(LicenseResources.IdResources.iv_second_frame_2b);

		secondFrameAlt = findViewById(LicenseResources.IdResources.ll_second_frame_2a);
		secondFrameAltImage = (ImageView) secondFrameAlt
				.findViewById(LicenseResources.IdResources.iv_second_frame_2a);

		thirdFrame = findViewById(LicenseResources.IdResources.ll_third_frame);
		thirdFrameImage = (ImageView) thirdFrame
				.findViewById(LicenseResources.IdResources.iv_third_frame);

		fourthFrame = findViewById(LicenseResources.IdResources.ll_fourth_frame);
		fourthFrameImage = (ImageView) fourthFrame
				.findViewById(LicenseResources.IdResources.iv_fourth_frame);

		fourthFrameButtonLayout = findViewById(LicenseResources.IdResources.Rl_fourth_frame_button);
		fourthFrameBackground = findViewById(LicenseResources.IdResources.fourth_frame_background);
		statGroup = findViewById(LicenseResources.IdResources.vg_stat);

		skipButton = (Button) findViewById(LicenseResources.IdResources.btnSkip);
		nextButton = (Button) findViewById(LicenseResources.IdResources.btnNext);
		getStartedButton = (Button) findViewById(LicenseResources.IdResources.btnGetStarted);

		skipButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		getStartedButton.setOnClickListener(this);

		mobileImageView = (View) findViewById(LicenseResources.IdResources.iv_mobile_image);

		pageIndicator = (PageIndicator) findViewById(LicenseResources.IdResources.pageIndicator);
		// Indicator pages run 0 to 3. The 2a sub-step uses page 2 and the third frame uses page 3.
		pageIndicator.setPageCount(4);
		pageIndicator.setCurrentPage(0);
		pageIndicator.invalidate();

		statTextView = (TextView) findViewById(LicenseResources.IdResources.tv_stat);
		statisticsCheckBox = (CheckBox) findViewById(LicenseResources.IdResources.cb_statistics);
		// The checkbox starts from SettingsUtil.isPendingAction, but its value is later saved
		// through SettingsUtil.setLockActive.
		statisticsCheckBox.setChecked(SettingsUtil.isPendingAction());

		// When launchSource is 0 the stat text and checkbox are hidden and get no click listener,
		// so the statistics dialog cannot be opened.
		if (launchSource == 0) {
			statTextView.setVisibility(View.GONE);
			statisticsCheckBox.setVisibility(View.GONE);
		} else {
			statisticsCheckBox.setOnClickListener(this);
			statTextView.setOnClickListener(this);
		}

		firstFrameTitle = (View) findViewById(LicenseResources.IdResources.ll_first_frame_tv_title);
		firstFrameDescription = (View) findViewById(LicenseResources.IdResources.ll_first_frame_tv_description);

		secondFrameTitle = (View) findViewById(LicenseResources.IdResources.ll_second_frame_tv_title);
		secondFrameDescription = (View) findViewById(LicenseResources.IdResources.ll_second_frame_tv_description);

		thirdFrameTitle = (View) findViewById(LicenseResources.IdResources.ll_third_frame_tv_title);
		thirdFrameDescription = (View) findViewById(LicenseResources.IdResources.ll_third_frame_tv_description);

		Rect pageIndocatorRect = new Rect();
		Rect firstFrameDescriptionRect = new Rect();

		pageIndicator.getDrawingRect(pageIndocatorRect);
		firstFrameDescription.getDrawingRect(firstFrameDescriptionRect);

			// Each frame has its own swipe listener. A left fling goes forward and a right fling
			// goes back. The first frame ignores right flings and the fourth frame ignores left
			// flings.
			firstFrame.setOnTouchListener(new SwipeTouchListener(this) {
				public void onSwipeRight() {
				}

				public void onSwipeLeft() {
					showSecondFrame();
				}

			});

			secondFrame.setOnTouchListener(new SwipeTouchListener(this) {
				@Override
				public void onSwipeRight() {
					// Depending on whether the 2a overlay is showing, this either removes the
					// overlay or returns to the first frame.
					goToPreviousFrame();

				}

				@Override
				public void onSwipeLeft() {
					showThirdFrame();
				}

			});

			thirdFrame.setOnTouchListener(new SwipeTouchListener(this) {
				@Override
				public void onSwipeRight() {
					backToSecondFrame();
				}

				@Override
				public void onSwipeLeft() {
					showFourthFrame();
				}

			});

			fourthFrame.setOnTouchListener(new SwipeTouchListener(this) {

				@Override
				public void onSwipeRight() {
					backToThirdFrame();
				}

				@Override
				public void onSwipeLeft() {
					/*Do Nothing*/
				}
			});
	

	}

	/**
	 * View positions are only valid after layout, which has happened by the time the window gains
	 * focus. In onCreate getTop and getBottom would still be 0, so the first frame's overlap check
	 * runs here instead.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(isOverlapping(firstFrameDescription, pageIndicator)){
				hideFrameTexts(0);
			} else {
				showFrameTexts(0);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The images and the background are cleared before their fields are nulled, because
		// clearImage and clearBackground dereference them. The touch listeners are detached before
		// the frames are dropped.
		super.onDestroy();
		clearBackground(fourthFrameBackground);
		clearImage(firstFrameImage);
		clearImage(secondFrameImage);
		clearImage(secondFrameAltImage);
		clearImage(thirdFrameImage);
		clearImage(fourthFrameImage);
		
		
		firstFrameTitle = null;
		firstFrameDescription = null;
		secondFrameTitle = null;
		secondFrameDescription = null;
		thirdFrameTitle = null;
		thirdFrameDescription = null;
		mobileImageView = null;
		firstFrame.setOnTouchListener(null);
		secondFrame.setOnTouchListener(null);
		thirdFrame.setOnTouchListener(null);
		fourthFrame.setOnTouchListener(null);
		firstFrame = null;
		firstFrameImage = null;
		secondFrame = null;
		secondFrameImage = null;
		thirdFrame = null;
		thirdFrameImage = null;
		fourthFrame = null;
		fourthFrameImage = null;
		secondFrameAlt = null;
		secondFrameAltImage = null;
		fourthFrameBackground = null;
		fourthFrameButtonLayout = null;
		statGroup = null;
		pageIndicator = null;
		
	}

	/**
	 * Frame indexes 0 to 2 map to the first three frames; any other value does nothing. The fourth
	 * frame has no title or description handled here.
	 */
	private void hideFrameTexts(int frame){
		switch(frame){
		case 0:{ 
			firstFrameTitle.setVisibility(View.INVISIBLE);
			firstFrameDescription.setVisibility(View.INVISIBLE);
			break;
		}
		case 1:{
			secondFrameTitle.setVisibility(View.INVISIBLE);
			secondFrameDescription.setVisibility(View.INVISIBLE);
			break;
		}
		case 2:{
			thirdFrameTitle.setVisibility(View.INVISIBLE);
			thirdFrameDescription.setVisibility(View.INVISIBLE);
			break;
		}
		}
	}
	
	private void showFrameTexts(int frame){
		switch(frame){
		case 0:{ 
			firstFrameTitle.setVisibility(View.VISIBLE);
			firstFrameDescription.setVisibility(View.VISIBLE);
			break;
		}
		case 1:{
			secondFrameTitle.setVisibility(View.VISIBLE);
			secondFrameDescription.setVisibility(View.VISIBLE);
			break;
		}
		case 2:{
			thirdFrameTitle.setVisibility(View.VISIBLE);
			thirdFrameDescription.setVisibility(View.VISIBLE);
			break;
		}
		}
	}
	/**
	 * Compares only vertical edges: it returns true when view2's top plus the tolerance is at or
	 * above view1's bottom. For example, with an indicator top of 900, a tolerance of 20 and a
	 * description bottom of 930, 920 <= 930 gives true, so the texts are hidden.
	 */
	private boolean isOverlapping(View view1, View view2) {
		return(view2.getTop() + pageIndicatorTolerance <= view1.getBottom()) ;
	}

	/**
	 * Swapping in a transparent color drops the view's reference to the frame image. Each frame
	 * image is set again just before that frame is shown.
	 */
	private void clearImage(ImageView imageView) {
		imageView.setImageResource(android.R.color.transparent);
		imageView.destroyDrawingCache();
	}
	private void clearBackground(View view) {
		// Resource id 0 removes the background entirely.
		view.setBackgroundResource(0);
		view.destroyDrawingCache();
	}
	public void onClick(View v) {
		// Next steps forward according to currentPage. On page 1 showThirdFrame first brings in
		// the 2a overlay and only moves to the third frame on the following press.
		if (v.getId() == LicenseResources.IdResources.btnNext) {
			if (currentPage == 0) {
				showSecondFrame();
			} else if (currentPage == 1) {
				showThirdFrame();
			} else if (currentPage == 2) {
				showFourthFrame();
			}
		} else if (v.getId() == LicenseResources.IdResources.btnSkip) {
			// Skip does the same as Get Started, so the checkbox value is saved whichever way the
			// walkthrough ends.
			SettingsUtil.setLockActive(statisticsCheckBox.isChecked());
			if(launchSource > 0){
				startActivity(new Intent(ScrWalkThrough.this, ScrLauncher.class));
			}
			finish();
		} else if (v.getId() == LicenseResources.IdResources.btnGetStarted) {
			
			SettingsUtil.setLockActive(statisticsCheckBox.isChecked());
			if(launchSource > 0){
				startActivity(new Intent(ScrWalkThrough.this, ScrLauncher.class));
			}
			finish();
		} else if (v.getId() == statTextView.getId()) {
			BaseDialogFragment detailDailog = new BaseDialogFragment();
			detailDailog.setTitle((CharSequence) getString(LicenseResources.StringResources.title_dlg_app_stat));
			detailDailog.setDescription(getString(LicenseResources.StringResources.msg_stats_info));
			detailDailog.setPositiveButton(getString(LicenseResources.StringResources.btn_ok), null);
			showFragment(detailDailog, null);
		}
	}

	/**
	 * Slides the first frame one width to the left. When that ends, it chooses frame 1's text
	 * visibility, swaps the frame 1 image for 2b, and slides the second frame in from one screen
	 * width to the right. currentPage becomes 1 only after the second animation ends.
	 */
	final void showSecondFrame() {
		if (!isAnimating) {
			slideView(firstFrame, 1, new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
			
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					if(isOverlapping(secondFrameDescription, pageIndicator)){
						hideFrameTexts(1);
					} else {
						showFrameTexts(1);
					}
					clearImage(firstFrameImage);
					secondFrameImage.setImageResource(LicenseResources.DrawableIds.walkthrough_2b);
					translateView(secondFrame, new AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						@Override
						public void onAnimationEnd(Animation arg0) {
							
							pageIndicator.setCurrentPage(1);
							currentPage = 1;
						}
					}, getScreenWidth(), 0, 0, 0);
				}
			});

		}
	}

	/**
	 * Runs in two stages, chosen by whether the 2a overlay is visible. The end positions come from
	 * mobileImageView's drawing rect, which getDrawingRect gives in the view's own coordinates,
	 * meaning its scroll offset.
	 */
	final void showThirdFrame() {
		if (!isAnimating) {
			final Rect mobileImageRect = new Rect();
			mobileImageView.getDrawingRect(mobileImageRect);

			// First stage: the overlay slides in from the right. The indicator moves to page 2 but
			// currentPage stays 1, so the next forward action takes the else branch below.
			if (secondFrameAlt.getVisibility() != View.VISIBLE) {
				secondFrameAltImage.setImageResource(LicenseResources.DrawableIds.walkthrough_2a); 
				secondFrameAlt.setVisibility(View.VISIBLE);
				translateView(secondFrameAlt, new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						pageIndicator.setCurrentPage(2);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {

					}
				}, getScreenWidth(), mobileImageRect.left, 0, 0);
			} else {

				// Second stage: the overlay slides left and slideView hides it. The 2a image is
				// released, the frame 3 image is loaded, and the second frame slides up out of
				// view.
				slideView(secondFrameAlt, 1, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						clearImage(secondFrameAltImage);
						thirdFrameImage.setImageResource(LicenseResources.DrawableIds.walkthrough_3); 

						slideView(secondFrame, 3, new AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
								
								if(isOverlapping(thirdFrameDescription, pageIndicator)){
									hideFrameTexts(2);
								} else {
									showFrameTexts(2);
								}
								// Starting this inside the slide's start callback makes the third
								// frame rise from the bottom of the screen while the second frame
								// moves up, so the two run together.
								translateView(thirdFrame, null, 0, 0, getScreenHeight(), mobileImageRect.top);

							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								pageIndicator.setCurrentPage(3);
								// The indicator shows page 3 while currentPage becomes 2, because
								// the indicator counts the 2a sub-step as a page of its own.
								currentPage = 2;
								
								clearImage(secondFrameImage);
							}
						});

					}
				});

			}
		}
	}

	/**
	 * Reached only by a right fling on the second frame. If the overlay is visible it slides right
	 * and becomes invisible, which returns to the plain 2b step. Otherwise the second frame slides
	 * right and the first frame comes back.
	 */
	final void goToPreviousFrame() {
		if (!isAnimating) {
			if (secondFrameAlt.getVisibility() == View.VISIBLE) {
				slideView(secondFrameAlt, 0, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						pageIndicator.setCurrentPage(1);
						clearImage(secondFrameAltImage);
					}
				});

			} else {

				slideView(secondFrame, 0, new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						if(isOverlapping(firstFrameDescription, pageIndicator)){
							hideFrameTexts(0);
						} else {
							showFrameTexts(0);
						}
						clearImage(secondFrameImage);
						firstFrameImage.setImageResource(LicenseResources.DrawableIds.walkthrough_1); 
						
						Rect firstFramebackRect = new Rect();
						firstFrame.getDrawingRect(firstFramebackRect);
						// The first frame was hidden by slideView when it left. translateView
						// makes it visible again and moves it from one screen width to the left to
						// its drawing rect's left edge.
						translateView(firstFrame, null, -getScreenWidth(), firstFramebackRect.left, 0, 0);

						pageIndicator.setCurrentPage(0);
						currentPage = 0;
					}
				});
			}
		}
	}

	/**
	 * The fourth frame slides in from the right over the third frame. The buttons are hidden at
	 * the start of the slide, and the closing screen's background, Get Started button and stat
	 * group appear when it ends.
	 */
	final void showFourthFrame() {
		if (!isAnimating) {
			
			fourthFrameImage.setImageResource(LicenseResources.DrawableIds.walkthrough_4); 
			fourthFrame.setVisibility(View.VISIBLE);
			getStartedButton.setVisibility(View.GONE);
			translateView(fourthFrame, new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					getStartedButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.INVISIBLE);

					// Handler() with no looper argument binds to the current thread, which is the
					// UI thread here. Skip therefore disappears 200 ms after the slide starts,
					// later than Next.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							skipButton.setVisibility(View.INVISIBLE);
						}
					}, 200);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					clearImage(thirdFrameImage);

					// The third frame was not moved out by slideView, so it is hidden here by hand
					// once the fourth frame covers it.
					thirdFrame.setVisibility(View.INVISIBLE);
					pageIndicator.setVisibility(View.INVISIBLE);

					fourthFrameBackground.setBackgroundResource(LicenseResources.DrawableIds.walkthrough_transition_animation);
					fourthFrameBackground.setVisibility(View.VISIBLE);

					// The cast requires walkthrough_transition_animation to be a
					// TransitionDrawable. startTransition(1000) then cross-fades its layers over
					// one second.
					TransitionDrawable transition = (TransitionDrawable) fourthFrameBackground
							.getBackground();
					transition.startTransition(1000);

					getStartedButton.setVisibility(View.VISIBLE);
					// Get Started and the stat group each fade in from fully transparent over 1000
					// ms, matching the background transition.
					AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
					aa.setDuration(1000);

					getStartedButton.startAnimation(aa);
					statGroup.setVisibility(View.VISIBLE);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
					alphaAnimation.setDuration(1000);
					statGroup.startAnimation(alphaAnimation);

					fourthFrameButtonLayout.setDrawingCacheEnabled(false);

				}
			}, getScreenWidth(), 0, 0, 0);

		}
	}

	/**
	 * The third frame slides up out of view. At the start of that slide, the second frame rises
	 * from the bottom edge to its drawing rect's top.
	 */
	final void backToSecondFrame() {
		if (!isAnimating) {

			slideView(thirdFrame, 3, new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					if(isOverlapping(secondFrameDescription, pageIndicator)){
						hideFrameTexts(1);
					} else {
						showFrameTexts(1);
					}

					secondFrameImage.setImageResource(LicenseResources.DrawableIds.walkthrough_2b); 
					final Rect secondFramebackRect = new Rect();
					secondFrame.getDrawingRect(secondFramebackRect);
					translateView(secondFrame, new AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
							
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
							
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							clearImage(thirdFrameImage);
							secondFrameAltImage.setImageResource(LicenseResources.DrawableIds.walkthrough_2a);

							Rect secondFrameAltBackRect = new Rect();
							secondFrameAlt.getDrawingRect(secondFrameAltBackRect);
					
							// After the second frame arrives, the 2a overlay comes back in from
							// the left. The end state, with indicator 2 and currentPage 1, matches
							// the state after showThirdFrame's first stage, so going forward again
							// goes straight to the third frame.
							translateView(secondFrameAlt, null, -getScreenWidth(), secondFrameAltBackRect.left, 0, 0);

							pageIndicator.setCurrentPage(2);
							currentPage = 1;
						}
					}, 0, 0, getScreenHeight(), secondFramebackRect.top);

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					

				}

			});

		}
	}

	final void backToThirdFrame() {
		// fourthFrameBackground becomes VISIBLE only at the end of showFourthFrame, and this
		// method sets it INVISIBLE. So a back swipe does nothing while the fourth frame is
		// arriving or after it has already been left.
		if (!isAnimating && fourthFrameBackground.getVisibility() != View.INVISIBLE ) {
			fourthFrameBackground.setVisibility(View.INVISIBLE);
			clearBackground(fourthFrameBackground);
			thirdFrameImage.setImageResource(LicenseResources.DrawableIds.walkthrough_3); 
			slideView(fourthFrame, 0, new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					// The fade-in animations are stopped before the button and stat group are
					// hidden. The third frame is made visible again under the fourth frame as it
					// slides away to the right.
					getStartedButton.clearAnimation();
					statGroup.clearAnimation();
					thirdFrame.setVisibility(View.VISIBLE);
					statGroup.setVisibility(View.INVISIBLE);
					getStartedButton.setVisibility(View.INVISIBLE);
				
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					
					if(isOverlapping(thirdFrameDescription, pageIndicator)){
						hideFrameTexts(2);
					} else {
						showFrameTexts(2);
					}
					// The controls hidden by showFourthFrame are restored. The indicator still
					// shows page 3 and currentPage is still 2 from the earlier forward move.
					nextButton.setVisibility(View.VISIBLE);
					skipButton.setVisibility(View.VISIBLE);
					pageIndicator.setVisibility(View.VISIBLE);
					Rect thirdFramebackRect = new Rect();
					thirdFrame.getDrawingRect(thirdFramebackRect);

				}
			});
		}
	}

	/**
	 * Direction 0 moves the view right by its width, 1 left, 2 down by its height and 3 up. The
	 * direction must be one of these four, since any other value leaves slide null. The distances
	 * are offsets from the view's laid-out position.
	 */
	private void slideView(final View view, final int direction,
			final AnimationListener listener) {
		TranslateAnimation slide = null;
		if (direction == 0) {
			slide = new TranslateAnimation(0,
					view.getWidth(), 0, 0);
		} else if (1 == direction) {
			slide = new TranslateAnimation(0,
					-view.getWidth(), 0, 0);
		} else if (2 == direction) {
			slide = new TranslateAnimation(0, 0, 0, view.getHeight());
		} else if (3 == direction) {
			slide = new TranslateAnimation(0, 0, 0, -view.getHeight());
		}

		slide.setDuration(500);
		slide.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
				if (listener != null) {
					listener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
				// A TranslateAnimation moves only where the view is drawn. Hiding the view before
				// clearAnimation keeps it from reappearing at its laid-out spot, and the caller's
				// end callback therefore sees the view already invisible.
				view.setVisibility(View.INVISIBLE);
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
				view.clearAnimation();
			}
		});
		view.startAnimation(slide);

	}

	/**
	 * All four coordinates are offsets from the view's laid-out position. For example, with a
	 * 1080-pixel screen, xfrom 1080 and xto 0 slide the view in from one screen to the right until
	 * it rests where the layout placed it. The view is made visible when the animation starts.
	 */
	private void translateView(final View view,
			final AnimationListener listener, int xfrom, int xto, int yfrom,
			int yto) {
		TranslateAnimation trans = new TranslateAnimation(xfrom, xto, yfrom,
				yto);

		trans.setDuration(500);
		trans.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
				view.setVisibility(View.VISIBLE);
				if (listener != null) {
					listener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
				// Since there is no fillAfter, the view draws at its layout position once the
				// animation is cleared. A non-zero end offset is therefore only held for the
				// length of the animation.
				view.clearAnimation();
			}
		});
		view.startAnimation(trans);
	}

	/**
	 * Width in pixels of the default display, read fresh on every call and used as the off-screen
	 * start distance for frames entering sideways.
	 */
	private int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	private int getScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * An inner class, so its implementations can call the activity's frame methods directly. Each
	 * instance owns its own GestureDetector fed with that frame's touch events.
	 */
	abstract class SwipeTouchListener implements OnTouchListener {

		private final GestureDetector gestureDetector;

		public SwipeTouchListener(Context context) {
			gestureDetector = new GestureDetector(context, new FlingListener());
		}

		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}

		public abstract void onSwipeLeft();

		public abstract void onSwipeRight();

		private final class FlingListener extends SimpleOnGestureListener {
			@Override
			public boolean onDown(MotionEvent event) {
				// Returning true consumes the down event. Without that the view would not receive
				// the rest of the gesture, and onFling would never fire.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				boolean result = false;

				// A fling counts only when the horizontal distance is larger than the vertical
				// one, longer than 100 pixels and faster than 100 pixels per second. For example,
				// x going from 500 to 300 with a 40-pixel vertical drift and a velocity of -800
				// gives a diffX of -200, which calls onSwipeLeft.
				float diffX = e2.getX() - e1.getX();
				float diffY = e2.getY() - e1.getY();

				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
						result = true;
					}
				}
				return result;

			}
		}
	}
}
