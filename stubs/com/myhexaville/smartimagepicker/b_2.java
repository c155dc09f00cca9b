// Stand-in for SmartImagePicker's OnImagePickedListener (short name).
package com.myhexaville.smartimagepicker;

import android.net.Uri;

public interface b_2 {
    /** onImagePicked. */
    void a(Uri imageUri);
}
