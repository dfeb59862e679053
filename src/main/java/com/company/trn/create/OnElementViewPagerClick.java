/*
 * Listener receiving a clicked element's view, name and position, or a name-id pair.
 */
package com.company.trn.create;

import android.view.View;

public interface OnElementViewPagerClick {
    void onElementViewPagerClick(View view, String name, int position);
    void onTextViewType(String name,String id);
}
