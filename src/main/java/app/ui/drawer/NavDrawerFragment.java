package app.ui.drawer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class NavDrawerFragment extends Fragment {

    private Integer navMenuId = null;

    // sets the resource id of the item for this fragment when selected in the navigation drawer
    public void setNavMenuId(int navMenuId) {
        this.navMenuId = navMenuId;

        Bundle bundle = getArguments();
        if (bundle == null) bundle = new Bundle();
        bundle.putInt("nav_drawer_menu_id", this.navMenuId);
        setArguments(bundle);
    }

    // gets the resource id of the item for this fragment when selected in the nevigation drawer
    public int getNavMenuId() {
        // zero (0) if not set
        if (navMenuId == null) {
            // attempt to retrieve from arguments
            try { navMenuId = getArguments().getInt("nav_drawer_menu_id"); }
            catch (RuntimeException e) { navMenuId = 0; }
        }
        return navMenuId;
    }
}
