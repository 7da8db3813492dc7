/*
 * Fragment hosting a ScribbleView drawing surface with clear, delete and stroke buttons. Each
 * button acts on the view, then calls selectTab to highlight one button: the chosen one is painted
 * light grey and the others dark grey. getInFocus lets the host hand focus back to the drawing
 * surface.
 */
package com.telranix.android.sealink.testplatform;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.telranix.android.sealink.R;
import com.telranix.android.sealink.customViews.ScribbleView;

public class ScribblePad extends Fragment implements View.OnClickListener {

    DrawerLayout mDrawerLayout;
    View mFragmentContainerView;
    ScribbleView drawView;
    ImageButton reset, delete, editStroke;
    int progVal = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tcy_scribble_pad, container, false);

        drawView = (ScribbleView) view.findViewById(R.id.scribble_view);

        reset = (ImageButton) view.findViewById(R.id.clear_screen);
        delete = (ImageButton) view.findViewById(R.id.delete_scribble);
        editStroke = (ImageButton) view.findViewById(R.id.stroke_width);

        reset.setOnClickListener(this);
        delete.setOnClickListener(this);
        editStroke.setOnClickListener(this);

        // Initial stroke width 5.0, the same value the stroke button restores.
        drawView.setStroke(5.0f);
        drawView.requestFocus();

        // Index 0 is the stroke button in selectTab's order.
        selectTab(0);
        return view;
    }

    public void getInFocus() {
        drawView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear_screen) {
            drawView.clear();
            // Clearing highlights the stroke button (index 0), not the clear button; delete
            // highlights its own button at index 1.
            selectTab(0);
        } else if (id == R.id.delete_scribble) {
            drawView.delete();
            selectTab(1);
        } else if (id == R.id.stroke_width) {
            selectTab(0);
            drawView.setStroke(5.0f);
        }
    }

    /**
     * Button order is stroke 0, delete 1, reset 2. An id outside 0 to 2, such as -1, leaves all
     * three dark grey (81,81,81), and the chosen one gets the lighter (133,133,133).
     */
    public void selectTab(int id) {
        ImageButton[] btns = new ImageButton[3];
        btns[0] = editStroke;
        btns[1] = delete;
        btns[2] = reset;
        for (int i = 0; i < 3; i++) {
            if (i == id) {
                btns[i].setBackgroundColor(Color.rgb(133, 133, 133));
            } else {
                btns[i].setBackgroundColor(Color.rgb(81, 81, 81));
            }
        }
    }
}
