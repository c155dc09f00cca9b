// Stand-in for SmartImagePicker's OnImagePickedListener (obfuscated name).
package com.myhexaville.smartimagepicker;

import android.net.Uri;

public interface b_2 {
    /** onImagePicked. */
    void a(Uri imageUri);
}
