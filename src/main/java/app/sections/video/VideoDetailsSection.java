/*
 * Builds a stepper section that shows the details of the video template held by the host
 * CreateVideoInvitationActivity: title, description, category, message, tags, feature rows, an
 * optional upgrade suggestion and pricing. onCreateView inflates the layout and then calls
 * bindViews, loadPreviewImage and setupClickListeners in that order, and every step reads the
 * shared templateItem from the host activity. The preview image loads asynchronously through
 * Glide, and a progress view and play icon are toggled by its outcome. Tapping the preview plays
 * the template's YouTube video, and tapping the upgrade card switches to the suggested template.
 */
package app.sections.video;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prideren.app.R;
import com.prideren.app.PrideRenApplication;
import com.prideren.app.activities.create.CreateVideoInvitationActivity;
import com.prideren.app.models.TemplateItem;
import com.prideren.app.models.sub_models.PricingItem;
import com.prideren.app.utilities.DisplayUtils;
import com.prideren.app.utilities.PaymentUtils;
import com.prideren.app.utilities.TemplateUtils;
import com.prideren.app.utilities.ThemeUtils;
import com.prideren.app.widgets.LabelView;
import com.prideren.app.widgets.RaisedButton;

import com.google.android.material.snackbar.Snackbar;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import steps.BaseSectionFragment;
import com.bumptech.glide.load.engine.GlideException;

public class VideoDetailsSection extends BaseSectionFragment {
	/**
	 * Set once in onCreateView and used by every later lookup, so it must exist before bindViews,
	 * loadPreviewImage or any click runs.
	 */
	View rootView;
	ImageView previewImage;
	/**
	 * Filled by bindViews; loadPreviewImage writes titleLabel and descriptionLabel, so it must run
	 * after bindViews.
	 */
	LabelView titleLabel, categoryLabel, descriptionLabel, messageLabel, previewNoticeLabel,
			wishesNoticeLabel,  brideFirstLabel;
	LinearLayout tagsContainer, detailsContainer;

	@Override
	protected boolean shouldShowSection() {
		// The section is shown for every template, with no condition.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.section_video_details, container, false);

		bindViews();

		// Must follow bindViews, which assigns titleLabel, descriptionLabel and previewImage;
		// called earlier, those fields would still be null.
		loadPreviewImage();

		setupClickListeners();

		return rootView;
	}

	@Override
	protected void setupClickListeners() {
		super.setupClickListeners();

		rootView.findViewById(R.id.preview_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each cast assumes the host is a CreateVideoInvitationActivity; any other host
				// throws ClassCastException.
				CreateVideoInvitationActivity activity = (CreateVideoInvitationActivity) getHostActivity();
				TemplateUtils.openYouTubeVideo(activity, activity.templateItem.videoId, activity.templateItem.portraitOrientation);
			}
		});

		rootView.findViewById(R.id.view_pro).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CreateVideoInvitationActivity activity = (CreateVideoInvitationActivity) getHostActivity();
				Intent intent = PaymentUtils.createTemplateIntent(activity, TemplateUtils.findTemplateById(activity, activity.templateItem.suggestionId));
				activity.startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from the suggested
				// template does not return here.
				activity.finish();
			}
		});
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		titleLabel = rootView.findViewById(R.id.title);
		categoryLabel = rootView.findViewById(R.id.category);
		descriptionLabel = rootView.findViewById(R.id.description);
		messageLabel = rootView.findViewById(R.id.message);
		previewImage = rootView.findViewById(R.id.preview_image);
		// Both are hidden at bind time; loadPreviewImage later shows the progress view and the
		// Glide callbacks reveal the play icon.
		rootView.findViewById(R.id.progress_view).setVisibility(View.GONE);
		rootView.findViewById(R.id.play_icon).setVisibility(View.GONE);
		wishesNoticeLabel = rootView.findViewById(R.id.wishes_notice);
		previewNoticeLabel = rootView.findViewById(R.id.preview_notice);
		brideFirstLabel = rootView.findViewById(R.id.bride_first_option);
		tagsContainer = rootView.findViewById(R.id.tags_container);
		detailsContainer = rootView.findViewById(R.id.container);

		previewNoticeLabel.setText(Html.fromHtml(getString(R.string.help_preview_video)));
		wishesNoticeLabel.setText(Html.fromHtml(getString(R.string.wishes_notice)));

		CreateVideoInvitationActivity activity = (CreateVideoInvitationActivity) getHostActivity();

		// Buttons are built only when there are two or more tags; a single tag falls through to
		// the hidden branch.
		if(activity.templateItem.tags != null && activity.templateItem.tags.length > 1) {
			rootView.findViewById(R.id.tags).setVisibility(View.VISIBLE);

			for (String tag : activity.templateItem.tags) {
				RaisedButton button =  new RaisedButton(getContext());
				button.setText(tag);
				button.setTextSize(12f);
				button.setPadding(
						DisplayUtils.dpToPx(4, getResources()),
						DisplayUtils.dpToPx(4, getResources()),
						DisplayUtils.dpToPx(4, getResources()),
						DisplayUtils.dpToPx(4, getResources()));
				button.setTextColor(ThemeUtils.getColorCompat(getHostActivity(), R.color.utils_primary_text_dark));
				button.setCornerRadius(DisplayUtils.dpToPx(28f, getResources()));

				// Width grows with the tag's character count: if both conversions map one unit to
				// one pixel, a four-letter tag gives 4 × 10 + 12 = 52 px, at a fixed 28-unit
				// height.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						tag.length() * DisplayUtils.spToPx(10f, getResources()) + DisplayUtils.dpToPx(12f, getResources()),
						DisplayUtils.dpToPx(28f, getResources()));
				params.setMarginEnd(DisplayUtils.dpToPx(8, getResources()));
				params.gravity = Gravity.CENTER;

				tagsContainer.addView(button, params);
			}
		} else {
			rootView.findViewById(R.id.tags).setVisibility(View.GONE);
		}

		// The tags row ends up hidden in every case
		rootView.findViewById(R.id.tags).setVisibility(View.GONE);


		categoryLabel.setText(TemplateUtils.templateCategoryLabel(activity.templateItem));

		String message = activity.templateItem.message;
		if (message != null && message.length() > 0) {
			// String.replace changes every occurrence, so "TIP: add photos" becomes "<b>TIP:
			// </b>add photos" before being parsed as HTML.
			if(message.contains("TIP: ")) {
				message = message.replace("TIP: ", "<b>TIP: </b>");
			}

			if(message.contains("NOTE: ")) {
				message = message.replace("NOTE: ", "<b>NOTE: </b>");
			}
			messageLabel.setVisibility(View.VISIBLE);
			messageLabel.setText(Html.fromHtml(message));
		} else {
			// A null or empty message hides the label instead of showing blank space.
			messageLabel.setVisibility(View.GONE);
		}

		// The wishes notice appears only for templates whose categoryId is exactly 4.
		if(activity.templateItem.categoryId == 4) {
			wishesNoticeLabel.setVisibility(View.VISIBLE);
		} else {
			wishesNoticeLabel.setVisibility(View.GONE);
		}

		// The upgrade card needs a positive suggestionId that points to a different template and
		// that findTemplateById can resolve; otherwise the card stays hidden.
		if(activity.templateItem.suggestionId > 0 && activity.templateItem.suggestionId != activity.templateItem.id) {
			TemplateItem proTemplate = TemplateUtils.findTemplateById(activity, activity.templateItem.suggestionId);

			if(proTemplate != null) {
				rootView.findViewById(R.id.pro_video_container).setVisibility(View.VISIBLE);

				// These locals shadow the fields of the same names and only touch the upgrade
				// card's own views.
				LabelView titleLabel = rootView.findViewById(R.id.pro_title);
				LabelView messageLabel = rootView.findViewById(R.id.pro_message);
				LabelView priceLabel = rootView.findViewById(R.id.pro_pricing);

				if(activity.regionalLanguage) {
					titleLabel.setText("English Version");
				} else {
					titleLabel.setText(proTemplate.title);
				}

				messageLabel.setText(activity.templateItem.suggestionMessage);

				String selectedCurrencyCode = PaymentUtils.getSelectedCurrencyCode(getHostActivity());
				PricingItem.CurrencyItem currencyItem = PaymentUtils.findCurrencyItem(proTemplate.pricingId, selectedCurrencyCode);

				if (currencyItem != null) {
					// The price shown is the offer price of the first resolution item, so each
					// currency item needs at least one entry in resolutionItems.
					priceLabel.setText(Html.fromHtml("Starts at <strong>" + PaymentUtils.formatPrice(currencyItem.resolutionItems.get(0).offerPrice, selectedCurrencyCode) + "</strong>"));
				} else {
					// With no pricing in the selected currency, a fixed text replaces the price.
					priceLabel.setText("Contact for Price.");
				}
			} else {
				rootView.findViewById(R.id.pro_video_container).setVisibility(View.GONE);
			}
		} else {
			rootView.findViewById(R.id.pro_video_container).setVisibility(View.GONE);
		}

		if(activity.templateItem.images != null && activity.templateItem.images.size() > 0) {
			rootView.findViewById(R.id.feature_with_images).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.feature_without_images).setVisibility(View.GONE);

			LabelView imagesTextLabel = rootView.findViewById(R.id.feature_with_images_text);

			// Only the noun changes with the count, for example "with 1 photo" against "with 3
			// photos".
			if(activity.templateItem.images.size() == 1) {
				imagesTextLabel.setText("Personalize " + activity.templateItem.title + " theme with " + activity.templateItem.images.size() + " photo of your own.");
			} else {
				imagesTextLabel.setText("Personalize " + activity.templateItem.title + " theme with " + activity.templateItem.images.size() + " photos of your own.");
			}
		} else {
			rootView.findViewById(R.id.feature_with_images).setVisibility(View.GONE);
			rootView.findViewById(R.id.feature_without_images).setVisibility(View.VISIBLE);
		}

		// The no-watermark row is the inverse of hasWatermark.
		if(activity.templateItem.hasWatermark) {
			rootView.findViewById(R.id.feature_no_watermark).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.feature_no_watermark).setVisibility(View.VISIBLE);
		}

		// The same flag drives both the feature row and the bride-first help text that follows.
		if(activity.templateItem.hasBrideFirstOption) {
			rootView.findViewById(R.id.feature_bride_first).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.feature_bride_first).setVisibility(View.GONE);
		}

		if(activity.templateItem.hasBrideFirstOption) {
			brideFirstLabel.setText(Html.fromHtml(getString(R.string.help_bride_first)));
			brideFirstLabel.setVisibility(View.VISIBLE);
		} else {
			brideFirstLabel.setVisibility(View.GONE);
		}

		if(activity.templateItem.portraitOrientation) {
			rootView.findViewById(R.id.feature_portrait_orientation).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.feature_portrait_orientation).setVisibility(View.GONE);
		}

		// Free templates never show pricing; paid ones show it only when a currency item exists
		// for the selected currency code.
		if(!activity.templateItem.freeTemplate) {
			rootView.findViewById(R.id.pricing_container).setVisibility(View.VISIBLE);

					String selectedCurrencyCode = PaymentUtils.getSelectedCurrencyCode(getHostActivity());

			TextView offerPriceLabel = rootView.findViewById(R.id.offer_price);
			TextView originalPriceLabel = rootView.findViewById(R.id.original_price);
			// The original price is drawn struck through, with the strike flag OR-ed onto the
			// existing paint flags so they are kept.
			originalPriceLabel.setPaintFlags(originalPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			PricingItem.CurrencyItem currencyItem = PaymentUtils.findCurrencyItem(activity.templateItem.pricingId, selectedCurrencyCode);

			if(currencyItem != null) {
				PricingItem.CurrencyItem.ResolutionItem pricingItem = currencyItem.resolutionItems.get(0);
				offerPriceLabel.setText(Html.fromHtml("Starts at <strong>" + PaymentUtils.formatPrice(pricingItem.offerPrice, selectedCurrencyCode) + "</strong>"));
				// The struck-through original price appears only when it is above zero and the
				// application-wide showOfferPrice flag is set.
				if(pricingItem.originalPrice > 0.0f && PrideRenApplication.showOfferPrice) {
					originalPriceLabel.setVisibility(View.VISIBLE);
					originalPriceLabel.setText(Html.fromHtml("<strong>" + PaymentUtils.formatPrice(pricingItem.originalPrice, selectedCurrencyCode) + "</strong>"));
				} else {
					originalPriceLabel.setVisibility(View.GONE);
				}
			} else {
				// Without pricing for the selected currency the whole container is hidden, not
				// only the labels.
				rootView.findViewById(R.id.pricing_container).setVisibility(View.GONE);
			}
		} else {
			rootView.findViewById(R.id.pricing_container).setVisibility(View.GONE);
		}
	}

	@Override
	protected void loadPreviewImage() {
		super.loadPreviewImage();

		CreateVideoInvitationActivity activity = (CreateVideoInvitationActivity) getHostActivity();

		titleLabel.setText(activity.templateItem.title);
		descriptionLabel.setText(activity.templateItem.description);

		// The progress view stays visible until one of the Glide callbacks below runs.
		rootView.findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.play_icon).setVisibility(View.GONE);

		com.bumptech.glide.Glide.with(this).load(activity.templateItem.previewImage)
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// Returning true tells Glide the failure is handled, so it applies no
						// error drawable of its own; the missing-image icon is set here instead.
						previewImage.setImageResource(R.drawable.ic_missing_image);
						rootView.findViewById(R.id.progress_view).setVisibility(View.GONE);
						rootView.findViewById(R.id.play_icon).setVisibility(View.VISIBLE);

						getHostActivity().showSnackbar(getHostActivity().findViewById(R.id.stepper_container), "Preview Image failed to load. ", Snackbar.LENGTH_SHORT);
						// The play icon is still shown on failure, so the preview can still open
						// the video.
						return true;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						rootView.findViewById(R.id.progress_view).setVisibility(View.GONE);
						rootView.findViewById(R.id.play_icon).setVisibility(View.VISIBLE);

						// Returning false lets Glide go on to set the loaded drawable into
						// previewImage.
						return false;
					}
				}).into(previewImage);
	}

	@Override
	public int getStepIconRes() {
		return R.drawable.step_section_video_details;
	}

	@Override
	public String getSectionTitle() {
		return "Video Details";
	}
}
