/*
 * Turns a cloud internal error code into a user-facing message taken from the app's string
 * resources. Each code from 9001 to 9012, plus 9100, selects one resource. Any other code, or a
 * null context, yields null, so callers must handle a null result.
 */
package com.sensetime.liveness.motion.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sensetime.sample.common.motion.R;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.CloudInternalCode;

public final class CloudInternalCodeHelper {

  public static String getCloudInternalCodeMessage(
      @NonNull Context context, @CloudInternalCode int code) {
    // The @NonNull annotation is not enforced at run time, so a null context is still guarded here
    // and returns null instead of throwing.
    if (context == null) {
      return null;
    }
    String message = null;
    switch (code) {
      case 9001:
        message = context.getString(R.string.error_api_key_missing);
        break;

      case 9002:
        message = context.getString(R.string.error_api_key_invalid);
        break;

      case 9003:
        message = context.getString(R.string.error_api_key_disabled);
        break;

      case 9004:
        message = context.getString(R.string.error_api_key_expired);
        break;

      case 9005:
        message = context.getString(R.string.error_permission_denied);
        break;

      case 9006:
        message = context.getString(R.string.error_bundle_id_missing);
        break;

      case 9007:
        message = context.getString(R.string.error_bundle_id_disabled);
        break;

      case 9008:
        message = context.getString(R.string.error_daily_rate_limit_exceeded);
        break;

      // 9100 sits between 9008 and 9009 in the switch, which is harmless because every case ends
      // in break.
      case 9100:
        message = context.getString(R.string.error_other_internal_error);
        break;

      case 9009:
        message = context.getString(R.string.error_app_sign_missing);
        break;

      case 9010:
        message = context.getString(R.string.error_app_sign_invalid);
        break;

      case 9011:
        message = context.getString(R.string.error_signature_invalid);
        break;

      case 9012:
        message = context.getString(R.string.error_bundle_id_invalid);
        break;

      // Unlisted codes leave message null, and that null is what the method returns.
      default:
        break;
    }
    return message;
  }
}
