package im.wode.wode.abastrct;

/**
 * DragGrid删除监听
 */
public interface OnDragGridDeleteListener {

    /** 移除一个Item的事件
     * @param position 移除Item的标号
     */
    void onItemDelete(int position);
}
