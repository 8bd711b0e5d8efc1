/*
 * Stand-in for the maker's cross-promotion wall, whose list of apps comes from the maker's server:
 * a plain screen titled More apps that back closes.
 */
package com.briderix.camera.template.promotion;

import android.app.Activity;
import android.os.Bundle;

public class PromoWall extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("More apps");
    }
}
