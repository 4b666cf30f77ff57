/*
 * Groups several EvsNotificationPage objects into one notification with a selected page index. It
 * parcels them after the shared fields as a count, then each page through writeValue, then the
 * index. Pages keep their insertion order, and setSelectedPageIndex accepts only indexes inside
 * the current list.
 */
package com.zalrafen.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EvsPagerNotification extends EvsNotification
{
    protected ArrayList<EvsNotificationPage> _pages = new ArrayList<>();
    protected int _selectedPage = 0;
    public EvsPagerNotification() {}
    public EvsPagerNotification(Parcel in) { readFromParcel(in); }

    @Override
    public void destroy()
    {
        super.destroy();

        for( EvsNotificationPage p : _pages )
        {
            p.destroy();
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeInt(_pages.size());
        for (EvsNotificationPage p : _pages) out.writeValue(p);
        out.writeInt(_selectedPage);
    }

    protected void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        int pages = in.readInt();

        // The dataAvail check ends the loop early if the stream runs out before the stated count,
        // so a short parcel yields fewer pages rather than reads past the end.
        for (int i = 0; i < pages && in.dataAvail() > 0; i++)
        {
            _pages.add((EvsNotificationPage)in.readValue(EvsNotificationPage.class.getClassLoader()));
        }

        // Read without a range check, so getSelectedPage can return null if this index is beyond
        // the pages actually read.
        _selectedPage = in.readInt();
    }

    public static final Parcelable.Creator<EvsPagerNotification> CREATOR =
            new Parcelable.Creator<EvsPagerNotification>()
            {
                @Override
                public EvsPagerNotification[] newArray(int size)
                {
                    return new EvsPagerNotification[size];
                }

                @Override
                public EvsPagerNotification createFromParcel(Parcel source)
                {
                    return new EvsPagerNotification(source);
                }
            };

    public EvsPagerNotification addPage( EvsNotificationPage _page )
    {
        _pages.add( _page );
        return this;
    }

    public int getSelectedPageIndex() { return this._selectedPage; }
    public EvsNotificationPage getSelectedPage() { return getPagePage(_selectedPage); }
    public EvsNotificationPage getPagePage(int pageIndex) {
        // Out-of-range indexes give null; with two pages, index 2 returns null.
        if(pageIndex >= 0 && pageIndex < _pages.size()) return _pages.get(pageIndex);
        else return null;
    }
    public void setSelectedPageIndex(int _page) {
        // Out-of-range values are ignored; with 3 pages, passing 5 keeps the old index.
        if(_page >= 0 && _page < _pages.size()) this._selectedPage = _page;
    }
    public int getPagesCount() { return this._pages.size(); }
    /**
     * Returns the live list, so changes made through it change this notification's pages.
     */
    public ArrayList<EvsNotificationPage> getPages() { return this._pages; }

    public String getType() {return this.getClass().getSimpleName(); }
}
