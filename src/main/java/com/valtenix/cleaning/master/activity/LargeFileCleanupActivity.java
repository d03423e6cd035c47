/*
 * Screen that finds large files on external storage and deletes the ones the user checks. Once the
 * storage permission is granted, startScan walks the storage tree on a worker thread into
 * largeFiles and then hands that list to the adapter on the UI thread. The adapter owns the
 * checked set. onBtnClick toggles check-all on it or, for delete, starts the interstitial ad.
 * afterInterstitialAd then confirms the delete, removes the files on a worker thread and refreshes
 * the list, the check-all icon and the empty state.
 */
package com.valtenix.cleaning.master.activity;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.ViewIds;
import com.valtenix.cleaning.master.base.BaseActivity;
import com.valtenix.cleaning.master.adapter.LargeFileAdapter;
import com.valtenix.cleaning.master.entity.LargeFileModel;
import com.valtenix.cleaning.master.util.FileSizeFormatter;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class LargeFileCleanupActivity extends BaseActivity {
   /**
    * Filled by scanDirectory on the scan thread and only handed to the adapter afterwards on the
    * UI thread. startScan clears it first, so each scan starts from an empty result.
    */
   private final ArrayList largeFiles = new ArrayList();
   private LargeFileAdapter adapter;
   /**
    * Map from view id to the found view, created on first use by findCachedView.
    */
   private HashMap viewCache;

   /**
    * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set to
    * the drawable's minimum size here. If the resource can't be loaded, null is returned and the
    * icon slot stays empty.
    */
   private final Drawable loadDrawableWithBounds(int mipmapRes) {
      Drawable drawable = ContextCompat.getDrawable(this, mipmapRes);
      if (drawable != null) {
         drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      }

      return drawable;
   }

   /**
    * Both the empty view and the enabled state of the check-all and delete buttons follow the
    * adapter's current item count. It is called after the list is set and after deletions, so a
    * list emptied by deleting shows the empty message again.
    */
   private final void updateEmptyState() {
      QMUIAlphaTextView btnAllCheck;
      boolean hasFiles;
      if (this.adapter.getItemCount() > 0) {
         ((QMUIEmptyView)this.findCachedView(ViewIds.empty_view)).hide();
         btnAllCheck = (QMUIAlphaTextView)this.findCachedView(ViewIds.qtv_all_check);
         hasFiles = true;
      } else {
         ((QMUIEmptyView)this.findCachedView(ViewIds.empty_view)).show(false, "\u6682\u65e0\u53ef\u6e05\u7406\u7684\u5927\u6587\u4ef6", (String)null, (String)null, (View.OnClickListener)null);
         btnAllCheck = (QMUIAlphaTextView)this.findCachedView(ViewIds.qtv_all_check);
         hasFiles = false;
      }

      btnAllCheck.setEnabled(hasFiles);
      QMUIAlphaImageButton btnDelete = (QMUIAlphaImageButton)this.findCachedView(ViewIds.qib_delete);
      btnDelete.setEnabled(hasFiles);
   }

   /**
    * Must be called on the UI thread. The list is cleared here, and it is read again only inside
    * the posted UI runnable, after scanDirectory has finished filling it.
    */
   private final void startScan() {
      this.largeFiles.clear();
      (new Thread((Runnable)(new Runnable() {
         @Override
         public final void run() {
            File externalFileDir = Environment.getExternalStorageDirectory();
            // The recursive scan of the whole storage root can take long, which is why it runs off
            // the UI thread.
            LargeFileCleanupActivity.this.scanDirectory(externalFileDir);
            LargeFileCleanupActivity.this.runOnUiThread((Runnable)(new Runnable() {
               @Override
               public final void run() {
                  // Runs after the scan returns, so the adapter gets the full result at once. If
                  // the scan found nothing, updateEmptyState shows the empty message and disables
                  // the buttons.
                  adapter.setList(largeFiles);
                  updateEmptyState();
               }
            }));
         }
      }))).start();
   }

   /**
    * Replaces the list with an empty-state message and a button that opens the system permission
    * page for all-files access; there is no retry from here.
    */
   private final void showPermissionPrompt() {
      final View.OnClickListener onGrantClick = (View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            XXPermissions.startPermissionActivity(LargeFileCleanupActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE");
         }
      });
      ((QMUIEmptyView)this.findCachedView(ViewIds.empty_view)).show(false, "\u672a\u6388\u4e88\u8bbf\u95ee\u5b58\u50a8\u6743\u9650\uff0c\u65e0\u6cd5\u8bbf\u95ee\u672c\u5730\u5b58\u50a8\uff01", "", "\u53bb\u6388\u6743", onGrantClick);
   }

   /**
    * Depth-first walk. list() returns null for an unreadable or non-directory path, which ends
    * that branch. Hidden entries and names beginning with a dot are skipped along with everything
    * below them. For example, a 25 MB video in a visible folder is added, while anything under a
    * folder named ".thumbnails" is never visited.
    */
   private final void scanDirectory(File parent) {
      String[] names = parent.list();
      if (names != null && names.length != 0) {
         for (String name : names) {
            File child = new File(parent.getAbsolutePath(), name);
            if (!child.isHidden()) {
               if (!name.startsWith(".")) {
                  if (child.isDirectory()) {
                     this.scanDirectory(child);
                  } else {
                     long length = child.length();
                     // files of at least 20 MB
                     if (length >= 20971520L) {
                        LargeFileModel largeFile = new LargeFileModel();
                        largeFile.setName(name);
                        largeFile.setPath(child.getAbsolutePath());
                        // Only the formatted size is kept, so the model holds no raw byte count to
                        // sort or compare by.
                        largeFile.setSize(FileSizeFormatter.format(length));
                        this.largeFiles.add(largeFile);
                     }
                  }
               }
            }
         }
      }

   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_large_file_cleanup;
   }

   @Override
   protected void initViews() {
      ((QMUITopBarLayout)this.findCachedView(ViewIds.topbar)).setTitle("\u5927\u6587\u4ef6\u6e05\u7406");
      ((QMUITopBarLayout)this.findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            LargeFileCleanupActivity.this.finish();
         }
      }));
      // The adapter starts empty; rows arrive only when a scan completes.
      LargeFileAdapter fileAdapter = new LargeFileAdapter((List)(new ArrayList()));
      fileAdapter.setOnSelectChangeListener((LargeFileAdapter.LargeFileSelectListener)(new LargeFileAdapter.LargeFileSelectListener() {
         @Override
         public final void onSelectChanged(boolean checkAll) {
            QMUIAlphaTextView allCheck = (QMUIAlphaTextView)findCachedView(ViewIds.qtv_all_check);
            allCheck.setSelected(checkAll);
            QMUIAlphaTextView current = (QMUIAlphaTextView)findCachedView(ViewIds.qtv_all_check);
            if (current.isSelected()) {
               allCheck = (QMUIAlphaTextView)findCachedView(ViewIds.qtv_all_check);
               allCheck.setCompoundDrawables((Drawable)null, loadDrawableWithBounds(R.mipmap.ic_all_check_t), (Drawable)null, (Drawable)null);
            } else {
               allCheck = (QMUIAlphaTextView)findCachedView(ViewIds.qtv_all_check);
               allCheck.setCompoundDrawables((Drawable)null, loadDrawableWithBounds(R.mipmap.ic_all_check_f), (Drawable)null, (Drawable)null);
            }

         }
      }));
      this.adapter = fileAdapter;
      RecyclerView recyclerView = (RecyclerView)this.findCachedView(ViewIds.recycler_large_file);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      RecyclerView recycler = (RecyclerView)this.findCachedView(ViewIds.recycler_large_file);
      recycler.setAdapter(this.adapter);
      // Requests all-files access. A partial grant is treated like a denial, so scanning starts
      // only when every requested permission is granted.
      XXPermissions permissionRequest = XXPermissions.with(this);
      permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
      permissionRequest.request((OnPermissionCallback)(new OnPermissionCallback() {
         @Override
         public void onGranted(List<String> permissions, boolean grantedAllPermissions) {
            if (grantedAllPermissions) {
               startScan();
            } else {
               showPermissionPrompt();
            }

         }

         @Override
         public void onDenied(List<String> notGrantedPermissions, boolean noPermissionPermanentlyDenied) {
            showPermissionPrompt();
         }
      }));
      // Ads are requested after the list and the permission request are set up; the banner goes
      // into the container view.
      this.loadInterstitialAd();
      this.loadBannerAd((FrameLayout)this.findCachedView(ViewIds.container));
   }

   /**
    * Besides the base behaviour, rescans whenever all-files access is granted at the time this
    * runs. This lets a grant made through the settings page from showPermissionPrompt lead to a
    * scan.
    */
   @Override
   protected void checkStoragePermission() {
      super.checkStoragePermission();
      if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
         this.startScan();
      }

   }

   @Override
   protected void afterInterstitialAd() {
      QMUITopBarLayout topBar = (QMUITopBarLayout)this.findCachedView(ViewIds.topbar);
      // Posting to the top bar builds and shows the dialog on the UI thread.
      topBar.post((Runnable)(new Runnable() {
         @Override
         public final void run() {
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(LargeFileCleanupActivity.this);
            StringBuilder message = new StringBuilder();
            message.append("\u786e\u5b9a\u5220\u9664\u8fd9");
            // The count is taken when the dialog opens, from the adapter's current checked set.
            message.append(adapter.getCheckModels().size());
            message.append("\u4e2a\u6587\u4ef6\u5417\uff1f");
            builder.setMessage(message.toString());
            builder.addAction("\u53d6\u6d88", DismissDialogListener.instance);
            builder.addAction("\u786e\u5b9a", (QMUIDialogAction.ActionListener)(new QMUIDialogAction.ActionListener() {
               @Override
               public final void onClick(QMUIDialog dialog, int index) {
                  dialog.dismiss();
                  // The loading indicator stays up until the final UI runnable below hides it.
                  showLoading("\u6b63\u5728\u5220\u9664...");
                  (new Thread((Runnable)(new Runnable() {
                     @Override
                     public final void run() {
                        final LargeFileAdapter groupAdapter = adapter;
                        Iterable checkModels = groupAdapter.getCheckModels();
                        Iterator iterator = checkModels.iterator();

                        while(iterator.hasNext()) {
                           final LargeFileModel checkedFile = (LargeFileModel)iterator.next();
                           // Each checked file is deleted on this worker thread, and its row
                           // removal is posted to the UI thread. The result of deleteFile is not
                           // checked, so the row goes away either way.
                           FileSizeFormatter.deleteFile(checkedFile.getPath());
                           LargeFileCleanupActivity.this.runOnUiThread((Runnable)(new Runnable() {
                              @Override
                              public final void run() {
                                 groupAdapter.remove(checkedFile);
                              }
                           }));
                        }

                        // Emptied after every row removal has been posted, so the next delete
                        // starts with nothing checked.
                        groupAdapter.getCheckModels().clear();
                        // runOnUiThread from a worker thread queues in order, so this runs after
                        // every posted row removal. updateEmptyState therefore sees the final item
                        // count.
                        LargeFileCleanupActivity.this.runOnUiThread((Runnable)(new Runnable() {
                           @Override
                           public final void run() {
                              hideLoading();
                              showSuccessTip((QMUITopBarLayout)findCachedView(ViewIds.topbar), "\u5220\u9664\u6210\u529f~");
                              QMUIAlphaTextView allCheck = (QMUIAlphaTextView)findCachedView(ViewIds.qtv_all_check);
                              allCheck.setCompoundDrawables((Drawable)null, loadDrawableWithBounds(R.mipmap.ic_all_check_f), (Drawable)null, (Drawable)null);
                              // The check-all icon is reset to _f, but the button's selected flag
                              // is not changed here.
                              updateEmptyState();
                           }
                        }));
                     }
                  }))).start();
               }
            }));
            builder.show();
         }
      }));
   }

   /**
    * Views are found once and reused. A null lookup is stored as null, so that id is looked up
    * again on the next call.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Tells the two buttons apart by comparing the clicked view with the cached views; any other
    * view is ignored.
    */
   public final void onBtnClick(View v) {
      if (v == (QMUIAlphaTextView)this.findCachedView(ViewIds.qtv_all_check)) {
         QMUIAlphaTextView allCheck = (QMUIAlphaTextView)this.findCachedView(ViewIds.qtv_all_check);
         // XOR with true flips the selection; the new state is then pushed to every row through
         // setAllChecked.
         allCheck.setSelected(true ^ allCheck.isSelected());
         allCheck = (QMUIAlphaTextView)this.findCachedView(ViewIds.qtv_all_check);
         if (allCheck.isSelected()) {
            this.adapter.setAllChecked(true);
            allCheck = (QMUIAlphaTextView)this.findCachedView(ViewIds.qtv_all_check);
            allCheck.setCompoundDrawables((Drawable)null, this.loadDrawableWithBounds(R.mipmap.ic_all_check_t), (Drawable)null, (Drawable)null);
         } else {
            this.adapter.setAllChecked(false);
            allCheck = (QMUIAlphaTextView)this.findCachedView(ViewIds.qtv_all_check);
            allCheck.setCompoundDrawables((Drawable)null, this.loadDrawableWithBounds(R.mipmap.ic_all_check_f), (Drawable)null, (Drawable)null);
         }
      } else if (v == (QMUIAlphaImageButton)this.findCachedView(ViewIds.qib_delete)) {
         Collection checkModels = this.adapter.getCheckModels();
         // With nothing checked, only a tip is shown and no ad or dialog appears.
         if (!checkModels.isEmpty()) {
            this.showInterstitialAd();
         } else {
            QMUITopBarLayout topBar = (QMUITopBarLayout)this.findCachedView(ViewIds.topbar);
            this.showTip(topBar, "\u672a\u9009\u62e9\u6587\u4ef6\uff01");
         }
      }

   }
}
