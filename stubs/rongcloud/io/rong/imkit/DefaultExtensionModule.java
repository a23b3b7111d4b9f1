/*
 * Stand-in for RongCloud IMKit's DefaultExtensionModule (the SDK needs the maker's servers): the
 * built-in input-bar module, whose one emoticon tab inserts emoji into the input box. Apps extend
 * it and change its tabs.
 */
package io.rong.imkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;

public class DefaultExtensionModule implements IExtensionModule {

    private RongExtension extension;

    @Override
    public void onInit(String appKey) {
    }

    @Override
    public void onConnect(String token) {
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        this.extension = extension;
    }

    /** A new, modifiable list holding the emoji tab. */
    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        List<IEmoticonTab> tabs = new ArrayList<>();
        tabs.add(new EmojiTab(extension));
        return tabs;
    }

    @Override
    public void onDisconnect() {
    }

    /** A grid of emoji; a tap inserts the emoji at the input box's cursor. */
    private static class EmojiTab implements IEmoticonTab, AdapterView.OnItemClickListener {

        /**
         * Only these emoji, in one grid with no delete key; the SDK's emoji tab pages through a
         * far larger set and has a key that deletes before the cursor.
         */
        private static final String[] EMOJI = {
                "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18",
                "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31",
                "\uD83D\uDE34", "\uD83D\uDE4F", "\uD83D\uDC4D", "\uD83D\uDC4C", "\uD83D\uDC4F",
                "\uD83D\uDCAA", "\u2764", "\uD83C\uDF39", "\uD83C\uDF89", "\uD83D\uDE9A",
                "\uD83D\uDCE6", "\u23F0", "\u2705", "\u274C"};

        private final RongExtension extension;

        EmojiTab(RongExtension extension) {
            this.extension = extension;
        }

        @Override
        public Drawable obtainTabDrawable(Context context) {
            // A plain drawn circle stands in for the SDK's emoji tab icon.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    context.getResources().getDisplayMetrics());
            GradientDrawable icon = new GradientDrawable();
            icon.setShape(GradientDrawable.OVAL);
            icon.setColor(Color.rgb(0xFF, 0xC8, 0x2E));
            icon.setSize(size, size);
            return icon;
        }

        @Override
        public View obtainTabPager(Context context) {
            GridView grid = new GridView(context);
            grid.setNumColumns(6);
            grid.setGravity(Gravity.CENTER);
            grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, EMOJI));
            grid.setOnItemClickListener(this);
            return grid;
        }

        @Override
        public void onTableSelected(int position) {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (extension == null) {
                return;
            }
            EditText input = extension.getInputEditText();
            int start = Math.max(input.getSelectionStart(), 0);
            int end = Math.max(input.getSelectionEnd(), 0);
            input.getText().replace(Math.min(start, end), Math.max(start, end), EMOJI[position]);
        }
    }
}
