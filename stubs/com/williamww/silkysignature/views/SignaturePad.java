/*
 * Stand-in for the signature pad view of the "silky-signature" library, which no registry serves.
 * It hands the drawing on to the served com.github.gcacace:signature-pad view and gives the members
 * the app uses: isEmpty(), getSignatureBitmap() and setOnSignedListener() with OnSignedListener.
 */
package com.williamww.silkysignature.views;

import android.content.Context;
import android.util.AttributeSet;

public class SignaturePad extends com.github.gcacace.signaturepad.views.SignaturePad {

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told when signing starts, when a stroke is done and when the pad is cleared. */
    public interface OnSignedListener extends com.github.gcacace.signaturepad.views.SignaturePad.OnSignedListener {
    }
}
