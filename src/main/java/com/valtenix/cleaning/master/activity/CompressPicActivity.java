/*
 * Screen that previews a list of images and recompresses each one into a new file in the app's
 * Pictures folder. The list arrives as a Serializable "pics" extra, which Companion.start puts
 * there. initViews keeps only the MediaModel entries, builds one MediaPicItem page per image in a
 * ViewPager2, and closes with an error toast if no entries remain. Three radio groups and an
 * optional seek-bar dialog write the shared scale, quality, format and extension fields. The
 * compress button calls showInterstitialAd. The compression itself runs in afterInterstitialAd on
 * a background thread that reads those fields, then returns to the UI thread to hide the loading
 * view and finish.
 */
package com.valtenix.cleaning.master.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.valtenix.cleaning.master.App;
import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.ViewIds;
import com.valtenix.cleaning.master.adapter.ViewPagerAdapter;
import com.valtenix.cleaning.master.base.BaseActivity;
import com.valtenix.cleaning.master.fragment.PageFragment;
import com.valtenix.cleaning.master.entity.MediaModel;
import com.valtenix.cleaning.master.fragment.MediaPicItem;
import com.valtenix.cleaning.master.util.FileSizeFormatter;
import com.valtenix.cleaning.master.util.ImageCompressor;
import com.valtenix.cleaning.master.util.MediaUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.internals.AnkoInternals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片压缩Activity
 */
public final class CompressPicActivity extends BaseActivity {
    /**
     * Single holder of the start helper, so callers can launch this screen with its picture list.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Filled once in initViews. After that it is read by updatePageInfo for the labels and by the
     * compression thread for the source paths.
     */
    private final ArrayList<MediaModel> pictures = new ArrayList<>();

    
    /**
     * Created on the first call to showPixelDialog and then reused, so the seek bar keeps its last
     * position between openings.
     */
    private Dialog pixelDialog;
    /**
     * Fraction of the original pixel size passed to ImageCompressor. Presets are 1.0, 0.7 and 0.3;
     * the custom dialog sets progress / 100.
     */
    private float scale = 1.0F;
    /**
     * Encoder quality passed to ImageCompressor. It defaults to 90 and the radio group offers 90,
     * 80, 60 or 40.
     */
    private int quality = 90;
    /**
     * The format and extension defaults match each other (JPEG and ".jpg"), and the format
     * listener always changes the two together.
     */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private String extension = ".jpg";
    private HashMap _$_findViewCache;
    /**
     * Kept in a field so that onDestroy can unregister the same callback instance that initViews
     * registered.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            CompressPicActivity.onPageSelected(CompressPicActivity.this, position);
        }
    };

    /**
     * These static accessors read and write the activity's private state for the anonymous
     * listeners and runnables below. Each one simply forwards to the matching field or instance
     * method.
     */
    public static final Dialog getPixelDialog(CompressPicActivity activity) {
        return activity.pixelDialog;
    }

    public static final Bitmap.CompressFormat getFormat(CompressPicActivity activity) {
        return activity.format;
    }

    public static final ArrayList getPictures(CompressPicActivity activity) {
        return activity.pictures;
    }

    public static final float getScale(CompressPicActivity activity) {
        return activity.scale;
    }

    public static final int getQuality(CompressPicActivity activity) {
        return activity.quality;
    }

    public static final String getExtension(CompressPicActivity activity) {
        return activity.extension;
    }

    /**
     * Called from the UI-thread runnable once every image has been written.
     */
    public static final void onCompressDone(CompressPicActivity activity) {
        activity.hideLoading();
    }

    public static final void setFormat(CompressPicActivity activity, Bitmap.CompressFormat format) {
        activity.format = format;
    }

    public static final void setScale(CompressPicActivity activity, float scale) {
        activity.scale = scale;
    }

    public static final void setQuality(CompressPicActivity activity, int quality) {
        activity.quality = quality;
    }

    public static final void setExtension(CompressPicActivity activity, String extension) {
        activity.extension = extension;
    }

    public static final void openPixelDialog(CompressPicActivity activity) {
        activity.showPixelDialog();
    }

    public static final void showProgress(CompressPicActivity activity, String message) {
        activity.showLoading(message);
    }

    /**
     * Compression does not start here. This only asks the base class to show an interstitial ad;
     * the work begins in afterInterstitialAd.
     */
    public static final void onCompressClick(CompressPicActivity activity) {
        activity.showInterstitialAd();
    }

    public static final void onPageSelected(CompressPicActivity activity, int position) {
        activity.updatePageInfo(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compress_pic;
    }

    /**
     * Wires the three option groups and the compress button. initViews calls it only after the
     * pager exists and the picture list is known to be non-empty. A preset overwrites any custom
     * scale from the dialog.
     */
    private final void bindListeners() {
        ((RadioGroup) _$_findCachedViewById(ViewIds.rg_pixel)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_pixel1:
                        setScale(CompressPicActivity.this,1.0F);
                        break;
                    case R.id.rb_pixel2:
                        setScale(CompressPicActivity.this,0.7F);
                        break;
                    case R.id.rb_pixel3:
                        setScale(CompressPicActivity.this,0.3F);
                        break;
                    case R.id.rb_pixel4:
                        // The custom option does not set scale itself; showPixelDialog sets it
                        // from the seek bar. The dialog opens only when the checked button changes
                        // to this option, not when it is tapped again while already checked.
                        openPixelDialog(CompressPicActivity.this);
                        break;
                }
            }
        });
        ((RadioGroup) _$_findCachedViewById(ViewIds.rg_quality)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_quality1:
                        setQuality(CompressPicActivity.this,90);
                        break;
                    case R.id.rb_quality2:
                        setQuality(CompressPicActivity.this,80);
                        break;
                    case R.id.rb_quality3:
                        setQuality(CompressPicActivity.this,60);
                        break;
                    case R.id.rb_quality4:
                        setQuality(CompressPicActivity.this,40);
                        break;
                }
            }
        });
        ((RadioGroup) _$_findCachedViewById(ViewIds.rg_format)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_format1:
                        // Format and extension are set together so the suffix of each output file
                        // name matches its encoding, for example WEBP gives ".webp".
                        setFormat(CompressPicActivity.this,Bitmap.CompressFormat.JPEG);
                        setExtension(CompressPicActivity.this,".jpg");
                        break;
                    case R.id.rb_format2:
                        setFormat(CompressPicActivity.this,Bitmap.CompressFormat.WEBP);
                        setExtension(CompressPicActivity.this,".webp");
                        break;
                }
            }
        });
        ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.btn_compress)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onCompressClick(CompressPicActivity.this);
            }
        });
    }

    /**
     * Builds the custom-size dialog once: the seek bar updates scale and its label, and confirm
     * only dismisses. On every call it then syncs scale from the bar and shows the dialog.
     */
    private final void showPixelDialog() {
        if (this.pixelDialog == null) {
            this.pixelDialog = new Dialog((Context) this, R.style.CustomDialog);
            Dialog dialog = this.pixelDialog;
            dialog.setContentView(R.layout.dialog_compress_pic_pixel);
            dialog = this.pixelDialog;
            ((SeekBar) dialog.findViewById(ViewIds.sb_pic_pixel)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                @SuppressLint({"SetTextI18n"})
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // For example, progress 45 sets scale to 0.45 and the label to "45%". The
                    // label is looked up in the dialog on each change.
                    setScale(CompressPicActivity.this,(float) progress / 100.0F);
                    Dialog current = getPixelDialog(CompressPicActivity.this);
                    TextView pixelText = (TextView) current.findViewById(ViewIds.tv_pic_pixel);
                    pixelText.setText(progress + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            dialog = this.pixelDialog;
            ((TextView) dialog.findViewById(ViewIds.tv_confirm)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Dialog current = getPixelDialog(CompressPicActivity.this);
                    // Confirm only closes the dialog; scale was already updated live as the bar
                    // moved.
                    current.dismiss();
                }
            });
        }

        Dialog dialog = this.pixelDialog;
        SeekBar seekBar = (SeekBar) dialog.findViewById(ViewIds.sb_pic_pixel);
        // Reopening the dialog does not fire onProgressChanged, so scale is set here from the
        // bar's stored position. Without this step the previous preset would stay in effect, even
        // though the dialog shows a different percentage.
        this.scale = (float) seekBar.getProgress() / 100.0F;
        dialog = this.pixelDialog;
        if (dialog != null) {
            dialog.show();
        }

    }

    /**
     * Fills the index label and the info label for the page at position, which must be a valid
     * index into pictures. With 3 images, position 0 reads "1/3". The info label shows width x
     * height followed by the model's size value.
     */
    @SuppressLint({"SetTextI18n"})
    private final void updatePageInfo(int position) {
        Object item = this.pictures.get(position);

        MediaModel model = (MediaModel) item;
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.tv_compress_pic_index);
        textView.setText(position + 1 + "/" + this.pictures.size());
        textView = (TextView) _$_findCachedViewById(ViewIds.tv_compress_pic_info);
        textView.setText(model.getWidth() + "x" + model.getHeight() + "  " + model.getSize());
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topbar)).setTitle("图片压缩");
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        // The extra is accepted only if it is an ArrayList. Elements that are not MediaModel are
        // dropped silently, so a mixed list still opens with only its usable entries.
        Serializable extra = getIntent().getSerializableExtra("pics");
        if (extra != null && extra instanceof ArrayList) {
            for (Object it : (Iterable) extra) {
                if (it instanceof MediaModel) {
                    this.pictures.add((MediaModel) it);
                }
            }
            // If nothing usable remains, the screen closes before any pager, listener or ad is set
            // up.
            if (this.pictures.isEmpty()) {
                Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // Pages are created in the same order as pictures, so a pager position maps directly
            // to a list index in updatePageInfo.
            ArrayList<PageFragment> pages = new ArrayList<>();
            for (MediaModel model : this.pictures) {
                pages.add(new MediaPicItem(model));
            }

            ViewPagerAdapter adapter = new ViewPagerAdapter(this, pages);
            ViewPager2 pager = (ViewPager2) _$_findCachedViewById(ViewIds.vp2_compress_pic);
            pager.setAdapter(adapter);
            ((ViewPager2) _$_findCachedViewById(ViewIds.vp2_compress_pic)).registerOnPageChangeCallback(this.pageChangeListener);
            pager = (ViewPager2) _$_findCachedViewById(ViewIds.vp2_compress_pic);
            // The limit equals the page count, so every page stays created while the user swipes
            // instead of being recreated. With 5 images, all 5 fragments are kept.
            pager.setOffscreenPageLimit(adapter.getItemCount());
            // Fills the labels for the first page right away, before any swipe happens.
            this.updatePageInfo(0);
            this.bindListeners();
            this.loadInterstitialAd();
            this.loadBannerAd((FrameLayout) _$_findCachedViewById(ViewIds.fl_container));
        } else {
            Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    /**
     * Posts to the top bar so that the loading view is shown on the UI thread. The image work then
     * runs on a new thread so that decoding and writing do not block the screen.
     */
    @Override
    protected void afterInterstitialAd() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topbar)).post(new Runnable() {
            @Override
            public final void run() {
                showProgress(CompressPicActivity.this, "压缩中...");
                (new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        // Scale, format, quality and extension are read from the fields for each
                        // image, so every output uses the options chosen when compress was
                        // pressed.
                        for (MediaModel it : (ArrayList<MediaModel>) getPictures(CompressPicActivity.this)) {
                            // Each output gets a new name from FileSizeFormatter.newFileName plus
                            // the current extension. It is placed in the folder that
                            // getAppPicturesPath creates on demand, so the source file is left in
                            // place.
                            String path = App.getInstance().getAppPicturesPath() + "/" + FileSizeFormatter.newFileName() + getExtension(CompressPicActivity.this);
                            ImageCompressor.compress(it.getPath(), getScale(CompressPicActivity.this), getFormat(CompressPicActivity.this), getQuality(CompressPicActivity.this), path);

                            // Each output file is passed to MediaUtils.scanFile as soon as it has
                            // been written.
                            MediaUtils.scanFile(CompressPicActivity.this, path);
                        }

                        // Back on the UI thread, the loading view is hidden, a completion toast is
                        // shown and the screen closes. This happens only after every image in the
                        // loop is done.
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                onCompressDone(CompressPicActivity.this);
                                Toast.makeText(CompressPicActivity.this, "压缩完成~", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                })).start();
            }
        });
    }

    /**
     * Caches each findViewById result by id in a HashMap created on first use. A stored null
     * cannot be told apart from a missing key, so an id that is not found is looked up again on
     * every call.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    protected void onDestroy() {
        ((ViewPager2) _$_findCachedViewById(ViewIds.vp2_compress_pic)).unregisterOnPageChangeCallback(this.pageChangeListener);
        super.onDestroy();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The argument is ignored. This constructor only calls the private one, so the single
         * companion field can be created from outside the nested class.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Starts this activity with the list under the "pics" key, which is the key initViews
         * reads back as a Serializable ArrayList.
         */
        public final void start(Context context, ArrayList<MediaModel> pics) {
            AnkoInternals.internalStartActivity(context, CompressPicActivity.class, new Pair[]{TuplesKt.to("pics", pics)});
        }
    }
}
