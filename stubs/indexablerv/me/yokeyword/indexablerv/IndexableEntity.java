package me.yokeyword.indexablerv;

/**
 * Stand-in for IndexableRecyclerView's IndexableEntity (the library isn't served): an item of an
 * {@link IndexableLayout}, grouped by the pinyin initial of the text it gives as its index field.
 */
public interface IndexableEntity {

    /** The text the item is indexed by (e.g. a name). */
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /** Receives the upper-case pinyin of the index field, worked out by the layout. */
    void setFieldPinyinIndexBy(String pinyin);
}
