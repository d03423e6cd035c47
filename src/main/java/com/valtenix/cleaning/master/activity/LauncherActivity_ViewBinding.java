/*
 * Binds LauncherActivity's splash container from the given root view when constructed; a missing
 * or wrongly typed view throws.
 */
package com.valtenix.cleaning.master.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtenix.cleaning.master.R;

public class LauncherActivity_ViewBinding implements Unbinder {
   private LauncherActivity target;

   public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
      this.target = target;
      target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
   }

   @Override
   public void unbind() {
      // After the first call clears the field and the target, later calls do nothing.
      if (this.target != null) {
         this.target.mSplashContainer = null;
         this.target = null;
      }
   }
}
