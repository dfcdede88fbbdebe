// Stand-in for the liveness SDK's annotation: an int that is a cloud internal error code
// (9001 to 9012, 9100).
package com.sensetime.senseid.sdk.liveness.interactive.common.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CloudInternalCode {
}
