// Stand-in for Android-PickerView (options picker): the select listener. options1..3 are the
// chosen indexes of the three wheels; v is the view that confirmed the choice.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
