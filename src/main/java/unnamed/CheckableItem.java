package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * CheckableItem must be implemented by any object used in the ExpandableListView.
 */
public interface CheckableItem
{
    boolean isChecked();
    void setChecked(boolean checked);
    
    
    boolean iconAvailable();
    /**
     * Fills the given ImageView instead of returning an image.
     */
    void getIcon(Context mContext, ImageView iv);
    
    public int getID();
    
    String getDisplayText();
}
