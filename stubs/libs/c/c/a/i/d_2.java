// Stand-in for Android-PickerView (options picker): the select listener. options1..3 are the
// chosen indexes of the three wheels; v is the view that confirmed the choice.
package c.c.a.i;

import android.view.View;

public interface d_2 {
    void a(int options1, int options2, int options3, View v);
}
