/*
 * Rebuilds a flat row list from the adapter's items and shows it in the RecyclerView, with the
 * side bar listing the group letters. onDataChanged copies the items, gives each an upper-case
 * pinyin (written back to IndexableEntity items) and a letter A–Z or "#". It then sorts them
 * stably by letter, and by whole pinyin too when compareMode is not 0. A title row (no entity,
 * position -1) goes in at each change of letter. RowAdapter forwards each row to the caller's
 * adapter by view type and reports taps with both the original and the sorted position. A touch on
 * IndexBar picks the slot under the finger, clamped to the ends, and scrollToLetter puts that
 * letter's title row at the top.
 */
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for IndexableRecyclerView's IndexableLayout (the library isn't served): a RecyclerView list of the
 * adapter's items grouped by the pinyin initial (A–Z, then "#") of their index field, a title row before
 * each group, and a letter bar on the right that scrolls to a group when touched. With
 * {@link #setOverlayStyle_Center()} the touched letter also shows large in the middle of the layout.
 * Pinyin comes from TinyPinyin's {@link Pinyin}, so the words registered with {@code Pinyin.init} count.
 */
public class IndexableLayout extends FrameLayout {

    private static final int TYPE_TITLE = Integer.MAX_VALUE;
    private static final int TYPE_CONTENT = Integer.MAX_VALUE - 1;
    private static final String OTHER = "#";

    private final RecyclerView recyclerView;
    private final IndexBar indexBar;
    private final RowAdapter rowAdapter = new RowAdapter();
    private final List<Row> rows = new ArrayList<>();
    private TextView centerOverlay;
    private IndexableAdapter adapter;
    /** 0: sorted by initial only, items keep their order within a letter; otherwise by the whole pinyin. */
    private int compareMode;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T> void setAdapter(IndexableAdapter<T> adapter) {
        if (this.adapter != null) {
            this.adapter.setLayout(null);
        }
        this.adapter = adapter;
        adapter.setLayout(this);
        recyclerView.setAdapter(rowAdapter);
        onDataChanged();
    }

    /** Shows the touched letter of the index bar in a box in the middle of the layout. */
    public void setOverlayStyle_Center() {
        if (centerOverlay != null) {
            return;
        }
        centerOverlay = new TextView(getContext());
        centerOverlay.setTextColor(Color.WHITE);
        centerOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        centerOverlay.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(dp(8));
        centerOverlay.setBackground(background);
        centerOverlay.setVisibility(GONE);
        addView(centerOverlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
    }

    /** 0 sorts by the initial letter only; any other value sorts by the whole pinyin. */
    public void setCompareMode(int mode) {
        if (compareMode != mode) {
            compareMode = mode;
            onDataChanged();
        }
    }

    /** Re-sorts the adapter's items into letter groups and redraws. */
    void onDataChanged() {
        rows.clear();
        List<String> letters = new ArrayList<>();
        List<?> items = adapter != null ? adapter.getItems() : null;
        if (items != null) {
            List<Row> entries = new ArrayList<>();
            List<?> snapshot = new ArrayList<>(items);
            for (int i = 0; i < snapshot.size(); i++) {
                Object entity = snapshot.get(i);
                String field = entity instanceof IndexableEntity
                        ? ((IndexableEntity) entity).getFieldIndexBy() : String.valueOf(entity);
                String pinyin = field != null ? Pinyin.toPinyin(field.trim(), "").toUpperCase(Locale.US) : "";
                if (entity instanceof IndexableEntity) {
                    ((IndexableEntity) entity).setFieldPinyinIndexBy(pinyin);
                }
                char first = pinyin.length() > 0 ? pinyin.charAt(0) : ' ';
                String letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : OTHER;
                entries.add(new Row(letter, pinyin, entity, i));
            }
            Collections.sort(entries, new Comparator<Row>() {
                @Override
                public int compare(Row a, Row b) {
                    int byLetter = letterOrder(a.title) - letterOrder(b.title);
                    if (byLetter != 0 || compareMode == 0) {
                        return byLetter;
                    }
                    return a.pinyin.compareTo(b.pinyin);
                }
            });
            String current = null;
            for (Row entry : entries) {
                if (!entry.title.equals(current)) {
                    current = entry.title;
                    letters.add(current);
                    rows.add(new Row(current, null, null, -1));
                }
                rows.add(entry);
            }
        }
        indexBar.setLetters(letters);
        rowAdapter.notifyDataSetChanged();
    }

    private static int letterOrder(String letter) {
        return OTHER.equals(letter) ? 'Z' + 1 : letter.charAt(0);
    }

    private void scrollToLetter(String letter) {
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.entity == null && row.title.equals(letter)) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(i, 0);
                } else {
                    recyclerView.scrollToPosition(i);
                }
                return;
            }
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** A title row (entity null) or a content row of the sorted list. */
    private static class Row {
        final String title;
        final String pinyin;
        final Object entity;
        final int originalPosition;

        Row(String title, String pinyin, Object entity, int originalPosition) {
            this.title = title;
            this.pinyin = pinyin;
            this.entity = entity;
            this.originalPosition = originalPosition;
        }
    }

    /** Hands the rows to the caller's IndexableAdapter. */
    @SuppressWarnings("unchecked")
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).entity == null ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return adapter.onCreateTitleViewHolder(parent);
            }
            final RecyclerView.ViewHolder holder = adapter.onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    IndexableAdapter.OnItemContentClickListener listener =
                            adapter != null ? adapter.getOnItemContentClickListener() : null;
                    if (position == RecyclerView.NO_POSITION || listener == null) {
                        return;
                    }
                    Row row = rows.get(position);
                    listener.onItemClick(v, row.originalPosition, position, row.entity);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row row = rows.get(position);
            if (row.entity == null) {
                adapter.onBindTitleViewHolder(holder, row.title);
            } else {
                adapter.onBindContentViewHolder(holder, row.entity);
            }
        }
    }

    /** The letters of the groups present, top to bottom; touching one scrolls to its group. */
    private class IndexBar extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<String> letters = new ArrayList<>();
        private int touched = -1;

        IndexBar(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    context.getResources().getDisplayMetrics()));
        }

        void setLetters(List<String> newLetters) {
            letters.clear();
            letters.addAll(newLetters);
            touched = -1;
            setVisibility(letters.isEmpty() ? GONE : VISIBLE);
            invalidate();
        }

        /** Height of one letter's slot: the bar's height shared out, at most 20dp, centred vertically. */
        private float slotHeight() {
            return letters.isEmpty() ? 0 : Math.min((float) getHeight() / letters.size(), dp(20));
        }

        private float top() {
            return (getHeight() - slotHeight() * letters.size()) / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float slot = slotHeight();
            float top = top();
            Paint.FontMetrics fm = paint.getFontMetrics();
            for (int i = 0; i < letters.size(); i++) {
                paint.setColor(i == touched ? 0xFF3F51B5 : 0xFF666666);
                float baseline = top + slot * i + slot / 2f - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(letters.get(i), getWidth() / 2f, baseline, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (letters.isEmpty()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    float slot = slotHeight();
                    int index = slot > 0 ? (int) ((event.getY() - top()) / slot) : 0;
                    index = Math.max(0, Math.min(letters.size() - 1, index));
                    if (index != touched) {
                        touched = index;
                        String letter = letters.get(index);
                        scrollToLetter(letter);
                        if (centerOverlay != null) {
                            centerOverlay.setText(letter);
                            centerOverlay.setVisibility(VISIBLE);
                        }
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touched = -1;
                    if (centerOverlay != null) {
                        centerOverlay.setVisibility(GONE);
                    }
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }
    }
}
