/*
 * Static helpers for UI code: loading Lottie animations from a resolved path or a fallback
 * resource and tinting them, showing or removing fragments tagged by their class's simple name,
 * logging named events and starting or stopping timers for paired started/finished names, null and
 * blank checks, turning an NFC chip support enum found by reflection into text, enqueueing network
 * calls only when connected, and rotating NV21 frames. The three animation loaders all call
 * AnimationPath.resolve first and branch on whether its result is blank.
 */
package de.valvidex.core.data.easyrs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.AnimationPath;
import de.valvidex.core.network.ApiCallback;
import de.valvidex.core.network.RestCallback;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.SrcAtopTint;
import de.valvidex.core.util.SrcAtopTintAlt;
import de.valvidex.render.ResourceIds;

import java.util.Collection;
import java.util.List;

import retrofit2.Call;

public class UiHelper {

  public static String placeholderLabel;
  public static String defaultLabel;
  public static String fallbackLabel;

  /**
   * A non-blank resolved path is used; otherwise the fallback resource is set. playAnimation() runs
   * in both cases.
   */
  public static void loadAnimation(LottieAnimationView view, String path, int fallback) {
    var animationPath = AnimationPath.resolve(path);
    if (isNotBlank(animationPath)) {
      view.setAnimationFromUrl(animationPath, null);
    } else {
      view.setAnimation(fallback);
    }
    view.playAnimation();
  }

  /**
   * With a resolved path, every layer ("**") gets the tint. Without one, a static image is tinted
   * with SRC_IN instead. playAnimation() runs only on the path branch.
   */
  public static void loadTintedAnimation(LottieAnimationView view, String path, int fallback, int color) {
    var animationPath = AnimationPath.resolve(path);
    if (isNotBlank(animationPath)) {
      view.setAnimationFromUrl(animationPath, null);
      view.addValueCallback(
        new KeyPath("**"),
        LottieProperty.COLOR_FILTER,
        new SrcAtopTint(color));
      view.playAnimation();
    } else {
      view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      view.setImageResource(fallback);
    }
  }

  /**
   * Every name is logged first; matching is case-insensitive, a "_started" name starts the timer
   * that its "_finished" partner stops (e.g. "NFC_RESULT_FINISHED" stops the nfc_Result timer),
   * and unknown names are only logged; name must not be null.
   */
  public static void trackReadIdEvent(String name) {
    Analytics2.log("ReadID " + name);
    if (name.equalsIgnoreCase("document_selection_started")) {
      Analytics2.startTimer("TS_ReadID document_Selection");
    } else if (name.equalsIgnoreCase("document_selection_finished")) {
      Analytics2.stopTimer("TS_ReadID document_Selection");
    } else if (name.equalsIgnoreCase("mrz_process_started")) {
      Analytics2.startTimer("TS_ReadID mrz_Process");
    } else if (name.equalsIgnoreCase("mrz_process_finished")) {
      Analytics2.stopTimer("TS_ReadID mrz_Process");
    } else if (name.equalsIgnoreCase("nfc_process_started")) {
      Analytics2.startTimer("TS_ReadID nfc_Process");
    } else if (name.equalsIgnoreCase("nfc_process_finished")) {
      Analytics2.stopTimer("TS_ReadID nfc_Process");
    } else if (name.equalsIgnoreCase("mrz_started")) {
      Analytics2.startTimer("TS_ReadID mrz scan screen");
    } else if (name.equalsIgnoreCase("mrz_finished")) {
      Analytics2.stopTimer("TS_ReadID mrz scan screen");
    } else if (name.equalsIgnoreCase("mrz_result_started")) {
      Analytics2.startTimer("TS_ReadID mrz_Result");
    } else if (name.equalsIgnoreCase("mrz_result_finished")) {
      Analytics2.stopTimer("TS_ReadID mrz_Result");
    } else if (name.equalsIgnoreCase("nfc_started")) {
      Analytics2.startTimer("TS_ReadID nfc scan screen");
    } else if (name.equalsIgnoreCase("nfc_finished")) {
      Analytics2.stopTimer("TS_ReadID nfc scan screen");
    } else if (name.equalsIgnoreCase("nfc_read_process_started")) {
      Analytics2.startTimer("TS_ReadID nfc_Read_Process");
    } else if (name.equalsIgnoreCase("nfc_read_process_finished")) {
      Analytics2.stopTimer("TS_ReadID nfc_Read_Process");
    } else if (name.equalsIgnoreCase("nfc_verification_started")) {
      Analytics2.startTimer("TS_ReadID nfc_Verification");
    } else if (name.equalsIgnoreCase("nfc_verification_finished")) {
      Analytics2.stopTimer("TS_ReadID nfc_Verification");
    } else if (name.equalsIgnoreCase("nfc_result_started")) {
      Analytics2.startTimer("TS_ReadID nfc_Result");
    } else if (name.equalsIgnoreCase("nfc_result_finished")) {
      Analytics2.stopTimer("TS_ReadID nfc_Result");
    }
  }

  public static <T> boolean isNull(T object) {
    return object == null;
  }

  public static <T> boolean isNotNull(T object) {
    return !isNull(object);
  }

  /**
   * null counts as empty, which lets safeSize return 0 for a null list.
   */
  public static <T> boolean isEmptyCollection(Collection<T> collection) {
    return isNull(collection) || collection.isEmpty();
  }

  public static boolean isEmptyString(String value) {
    return isNull(value) || value.isEmpty();
  }

  /**
   * True for null, empty and whitespace-only text, checked with Character.isWhitespace on each
   * char; e.g. a tab plus a space is blank, while " a " is not.
   */
  public static boolean isBlank(CharSequence string) {
    if (string != null) {
      var strLen = string.length();
      if (strLen != 0) {
        for (var i = 0; i < strLen; i++) {
          if (!Character.isWhitespace(string.charAt(i))) {
            return false;
          }
        }
      }
    }
    return true;
  }

  public static boolean isNotBlank(CharSequence req) {
    return !isBlank(req);
  }

  /**
   * Same choice as loadAnimation, but without the playAnimation() call.
   */
  public static void setAnimationOrResource(LottieAnimationView view, String path, int fallback) {
    var animationPath = AnimationPath.resolve(path);
    if (isNotBlank(animationPath)) {
      view.setAnimationFromUrl(animationPath, null);
    } else {
      view.setAnimation(fallback);
    }
  }

  /**
   * Fragments are found by the class's simple name used as tag, so a new instance is made only
   * when none is found, and two classes with the same simple name share one slot.
   */
  public static void showFragment(BaseActivity activity, int container, Class<? extends Fragment> fragment, Bundle arguments, boolean addToBackstack, int enter, int exit) {
    var fragmentManager = activity.getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    String fragmentName = fragment.getSimpleName();
    var existingFragment = fragmentManager.findFragmentByTag(fragmentName);
    if (existingFragment == null) {
      // Custom animations apply only when both ids are positive; openFragment passes 0 and 0, so
      // it never sets them.
      if (enter > 0 && exit > 0) {
        transaction.setCustomAnimations(enter, exit);
      }
      try {
        // newInstance needs an accessible no-argument constructor; any failure here or in the
        // commit is rethrown unchecked.
        var fragmentInstance = fragment.newInstance();
        if (arguments != null) {
          fragmentInstance.setArguments(arguments);
        }

        // With back stack the new fragment is added on top of the container's contents; without
        // it, it replaces them.
        if (addToBackstack) {
          transaction.add(container, fragmentInstance, fragmentName);
          transaction.addToBackStack(fragmentName);
          transaction.commit();
        } else {
          transaction.replace(container, fragmentInstance, fragmentName);
          transaction.commit();
        }
      } catch (Throwable e) {
        throw new RuntimeException(e);
      }
    } else {
      // The existing arguments bundle is reused in place, cleared and refilled, or only cleared
      // when arguments is null; if the fragment has no bundle, the new arguments are not attached
      // at all.
      if (arguments != null) {
        if (existingFragment.getArguments() != null) {
          existingFragment.getArguments().clear();
          existingFragment.getArguments().putAll(arguments);
        }
      } else {
        if (existingFragment.getArguments() != null) {
          existingFragment.getArguments().clear();
        }
      }
      // The existing instance is removed and added again in one transaction, moving it to the top
      // of the container, and no back-stack entry is recorded even though addToBackstack is true.
      if (addToBackstack) {
        transaction.remove(existingFragment);
        transaction.setTransition(0);
        transaction.disallowAddToBackStack();
        if (enter > 0 && exit > 0) {
          transaction.setCustomAnimations(enter, exit);
        }
        transaction.add(container, existingFragment, fragmentName);
        transaction.setTransition(4099);
        transaction.commit();
      } else {
        if (enter > 0 && exit > 0) {
          transaction.setCustomAnimations(enter, exit);
        }
        transaction.replace(container, existingFragment, fragmentName);
        transaction.setTransition(4099);
        transaction.commit();
      }
    }
  }

  public static void hideFragment(BaseActivity activity, Class<? extends Fragment> fragmentClass) {
    var fragmentName = fragmentClass.getSimpleName();
    var fragmentManager = activity.getSupportFragmentManager();
    var fragment = fragmentManager.findFragmentByTag(fragmentName);
    // Does nothing when no fragment carries the class's simple name as tag.
    if (fragment != null) {
      var transaction = fragmentManager.beginTransaction();
      transaction.remove(fragment);
      transaction.commit();
    }
  }

  public static void openFragment(BaseActivity activity, Class<? extends Fragment> fragmentClass, Bundle args) {
    // Always uses the shared fragment container and the add branch, with no custom animations.
    showFragment(
      activity,
      ResourceIds.fragmentContainer,
      fragmentClass,
      args,
      true, 0, 0);
  }

  // The ReadID enum is looked up by reflection so the SDK works without it on the classpath.
  public static String describeNfcSupport(Enum nfcChipSupport) {
    Enum supported;
    Enum unsupported;
    Enum noNfcChip;
    try {
      Class nfcChipSupportClass = Class.forName("com.readid.core.results.NFCChipSupport");
      supported = Enum.valueOf(nfcChipSupportClass, "SUPPORTED");
      unsupported = Enum.valueOf(nfcChipSupportClass, "UNSUPPORTED");
      noNfcChip = Enum.valueOf(nfcChipSupportClass, "NO_NFC_CHIP");
      // UNKNOWN is only looked up, so a missing constant makes Enum.valueOf throw and the method
      // return "unknown".
      Enum.valueOf(nfcChipSupportClass, "UNKNOWN");
    } catch (Exception e) {
      e.printStackTrace();
      return "unknown";
    }

    // Identity comparison works because enum constants are singletons; any other value, including
    // null, falls through to "unknown".
    if (nfcChipSupport == supported) {
      return "supported";
    } else if (nfcChipSupport == unsupported) {
      return "unsupported";
    } else if (nfcChipSupport == noNfcChip) {
      return "noNFCChip";
    }
    return "unknown";
  }

  public static <T> void enqueueWithNetworkCheck(Call<T> call, ApiCallback<T> callback) {
    Context context = IDnowOrchestrator.context;
    // With no stored context the call is dropped and the callback never runs.
    if (context == null) {
      return;
    }
    if (!IDnowCommonUtils.isNetworkConnected(context)) {
      ((IDnowOrchestrator.RequestCallback) callback).onNoNetwork();
    } else {
      call.enqueue(new RestCallback(callback));
    }
  }

  public static void applyAnimationColor(LottieAnimationView view, String path, int color) {
    // Unlike loadTintedAnimation, this tints only layers under the given key path, uses the
    // alternate tint, and neither loads nor plays anything.
    view.addValueCallback(new KeyPath(path, "**"), LottieProperty.COLOR_FILTER,
      new SrcAtopTintAlt(color));
  }

  public static <T> int safeSize(List<T> list) {
    return isEmptyCollection(list) ? 0 : list.size();
  }

  // Rotates an NV21 frame by a multiple of 90 degrees, moving the Y plane and the interleaved VU plane together.
  public static byte[] rotateNv21(byte[] yuv, int width, int height, int rotation) {

    if (rotation == 0) {
      // Rotation 0 hands back the input array itself, not a new buffer.
      return yuv;
    }

    // Only 90, 180 and 270 pass here; e.g. 45, -90 and 360 throw.
    if (rotation % 90 != 0 || rotation < 0 || rotation > 270) {
      throw new IllegalArgumentException("0 <= rotation < 360, rotation % 90 == 0");
    }

    var output = new byte[yuv.length];
    // The Y plane fills the first width*height bytes and the interleaved chroma plane follows at
    // frameSize, one byte pair per 2x2 pixel block.
    int frameSize = width * height;
    boolean swap = (rotation % 180 != 0);
    // For 90 swap and xFlip are set, for 180 xFlip and yFlip, and for 270 swap and yFlip, because
    // 270 % 270 is 0.
    boolean xFlip = (rotation % 270 != 0);
    boolean yFlip = (rotation >= 180);

    for (int j = 0; j < height; j++) {
      for (int i = 0; i < width; i++) {
        int yIn = j * width + i;
        // (j >> 1) picks the chroma row and (i & ~1) the even column of the pair; e.g. width 4,
        // i=3, j=5 gives frameSize + 2*4 + 2.
        int uIn = frameSize + (j >> 1) * width + (i & ~1);
        int vIn = uIn + 1;

        int wOut = swap ? height : width;
        int hOut = swap ? width : height;
        int iSwapped = swap ? j : i;
        int jSwapped = swap ? i : j;
        // E.g. a 4x2 frame rotated by 90: pixel (0,0) gives wOut=2, iOut=2-0-1=1, jOut=0, so it
        // lands at the top-right of the 2x4 output.
        int iOut = xFlip ? wOut - iSwapped - 1 : iSwapped;
        int jOut = yFlip ? hOut - jSwapped - 1 : jSwapped;

        int yOut = jOut * wOut + iOut;
        // Output chroma uses the rotated width wOut as its stride; each chroma pair is written
        // once per luma pixel of its block, so up to four times.
        int uOut = frameSize + (jOut >> 1) * wOut + (iOut & ~1);
        int vOut = uOut + 1;

        output[yOut] = (byte) (0xff & yuv[yIn]);
        output[uOut] = (byte) (0xff & yuv[uIn]);
        output[vOut] = (byte) (0xff & yuv[vIn]);
      }
    }
    return output;
  }

}
