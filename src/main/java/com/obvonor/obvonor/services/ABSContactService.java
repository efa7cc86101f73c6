/*
 * Keeps the contact-search state: the user's own contact, basic and advanced filter lists mirrored
 * to files through FileUtils, add-on filters, a like-search id, a title, and listeners told when
 * filters change. The basic and advanced getters reload from their files when the in-memory list
 * is empty. clearAllSelectedFilters resets selections and notifies listeners.
 * applyClassmatesFilter and applyProfessionalsFilter preset filters, like-search and title from
 * the user's contact and LinkedIn data but do not notify, so listeners hear of those changes only
 * when notifyFiltersChanged is called.
 */
package com.obvonor.obvonor.services;

import android.app.Service;
import android.util.Log;

import com.obvonor.obvonor.MyApplication;
import com.obvonor.obvonor.R;
import com.obvonor.obvonor.commons.FilterType;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.models.Filter;
import com.obvonor.obvonor.models.FilterOption;
import com.obvonor.obvonor.models.LinkedInObject;
import com.obvonor.obvonor.models.RangeFilter;
import com.obvonor.obvonor.models.SelectFilter;
import com.obvonor.obvonor.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ABSContactService extends Service implements IContactService {
    private Contact _userContact;
    private List<Filter> _basicFilterList,_advancedFilterList;
    private List<Filter> _addOnFilters;
    private String _likeSearchFilter;
    private String _filterTitle;
    /**
     * Kept in registration order; the same listener may be added twice, and unregisterListener
     * removes only its first occurrence.
     */
    private List<ContactServiceListener> _serviceListeners;


    public ABSContactService() {
        this._userContact = new Contact();
        this._basicFilterList = new ArrayList<>();  // Our filter names and values
        this._advancedFilterList = new ArrayList<>();
        this._addOnFilters = new ArrayList<>();
        this._likeSearchFilter = "";
        this._filterTitle = "";
        this._serviceListeners = new ArrayList<>();
    }

    @Override
    public void registerListener(ContactServiceListener listener) {
        _serviceListeners.add(listener);
    }

    @Override
    public void unregisterListener(ContactServiceListener listener) {
        _serviceListeners.remove(listener);
    }

    @Override
    public Contact getUserContact() {
        return this._userContact;
    }

    @Override
    public void setUserContact(Contact userContact) {
        this._userContact = userContact;
    }

    @Override
    public void notifyFiltersChanged() {
        // Iterates the live list, so a listener must not register or unregister from inside
        // onFilterChanged, or the for-each throws ConcurrentModificationException.
        for (ContactServiceListener listener : this._serviceListeners) {
            listener.onFilterChanged();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Replaces the lists made in the constructor, dropping any filters or listeners set before
        // onCreate; like-search and title are not reset.
        this._basicFilterList = new ArrayList<>();
        this._advancedFilterList = new ArrayList<>();
        this._addOnFilters = new ArrayList<>();
        this._serviceListeners = new ArrayList<>();
    }

    @Override
    public void setBasicFilters(List<Filter> searchFilterList) {
        // The caller's list is sorted in place with the LINKEDIN comparator and then kept and
        // saved as is, not copied. Null deletes the file but leaves the previous in-memory list.
        if (searchFilterList != null) {
            // Sort filters
            Collections.sort(searchFilterList, Filter.Comparators.LINKEDIN);

            _basicFilterList = searchFilterList;
            FileUtils.saveObject("filterlist", _basicFilterList);
        } else {
            FileUtils.deleteFile("filterlist");
        }
    }

    @Override
    public List<Filter> getBasicFilters() {
       // An empty in-memory list is replaced by what getObject returns for the "filterlist"
       // file, or by a new empty list when that load fails.
       if (_basicFilterList == null || _basicFilterList.isEmpty()) {
           _basicFilterList = (List) FileUtils.getObject("filterlist",_basicFilterList.getClass());
       }

       if (_basicFilterList == null) {
           _basicFilterList = new ArrayList<>();
       }

        return _basicFilterList;
    }

    @Override
    public void setAdvancedFilters(List<Filter> searchFilterList) {
        // Here null also clears the in-memory list, so the next getAdvancedFilters tries to reload
        // from the file just deleted.
        _advancedFilterList = searchFilterList;
        if (_advancedFilterList != null) {
            FileUtils.saveObject("advancedfilterlist", _advancedFilterList);
            Log.d("TAG","Saved Advance Filters: " + _advancedFilterList.size());
        } else {
            FileUtils.deleteFile("advancedfilterlist");
        }
    }

    @Override
    public List<Filter> getAdvancedFilters() {
        if (_advancedFilterList == null || _advancedFilterList.isEmpty()) {
            // ArrayList.class is passed when the field is null; otherwise the current list's own
            // class is requested.
            _advancedFilterList = (List) FileUtils.getObject("advancedfilterlist",
                    _advancedFilterList != null ? _advancedFilterList.getClass() : ArrayList.class);
        }

        if (_advancedFilterList == null) {
            _advancedFilterList = new ArrayList<>();
        }

        return _advancedFilterList;
    }

    @Override
    public void setAddOnFilters(List<Filter> addOnFilters) {
        // Stored as given; applyProfessionalsFilter later appends to this list, so it has to be
        // non-null and modifiable.
        this._addOnFilters = addOnFilters;
    }

    @Override
    public List<Filter> getAddOnFilters() {
        return this._addOnFilters;
    }

    @Override
    public String getLikeSearchFilter() {
        return this._likeSearchFilter;
    }

    @Override
    public void setLikeSearchFilter(String likeSearchFilter) {
        this._likeSearchFilter = likeSearchFilter;
    }

    @Override
    public String getFilterTitle() {
        return this._filterTitle;
    }

    @Override
    public void setFilterTitle(String filterTitle) {
        this._filterTitle = filterTitle;
    }

    @Override
    public void clearAllSelectedFilters() {
        // Basic filters are read from the field as is, while advanced ones go through
        // getAdvancedFilters and may be loaded from file before being cleared.
        for(Filter filter : _basicFilterList) {
            filter.clearSelected();
        }

        for(Filter filter : getAdvancedFilters()) {
            filter.clearSelected();
        }

        // Add-on filters get a fresh list, and like-search and title become null rather than the
        // empty strings the constructor sets, so readers of those getters must handle null.
        _addOnFilters = new ArrayList<>();
        _likeSearchFilter = null;
        _filterTitle = null;

        // Listeners are told once, after every reset above.
        this.notifyFiltersChanged();
    }

    @Override
    public void applyClassmatesFilter() {
        List<Filter> mustSearchFilters = this.getBasicFilters();
        RangeFilter classYearFilter = null;

        // Stops at the first basic filter of type YEARRANGE labelled "Year", ignoring case; a
        // later match is left alone. The cast needs that filter to be a RangeFilter.
        for (Iterator<Filter> iterator = mustSearchFilters.iterator(); classYearFilter == null && iterator.hasNext();) {
            Filter filter = iterator.next();
            if (filter.getFilterType() == FilterType.YEARRANGE && filter.getLabel().equalsIgnoreCase("Year")) {
                classYearFilter = (RangeFilter)filter;
            }
        }

        if (classYearFilter != null) {
            String year = this.getUserContact().getYear();
            // An empty year restores the default bounds; otherwise min and max both become that
            // year, so "2015" gives the range 2015 to 2015. A non-numeric year makes
            // Integer.parseInt throw NumberFormatException.
            classYearFilter.setMinValue(year.isEmpty() ? classYearFilter.getMinDefaultValue() : Integer.parseInt(year));
            classYearFilter.setMaxValue(year.isEmpty() ? classYearFilter.getMaxDefaultValue() : Integer.parseInt(year));

            // Like search the same people in the same affiliation
            this.setLikeSearchFilter(this.getUserContact().getId());
            // Like-search and title are set only when a year filter was found; without one the
            // method changes nothing.
            this.setFilterTitle(MyApplication.getContext().getString(R.string.Classmates));
        }
    }

    @Override
    public void applyProfessionalsFilter() {
        DomainServices domainServices = DomainServices.getInstance();
        ILidsService lidsService = domainServices.getLidsService();
        // Needs a LinkedIn object with industry data on the lids service; the chained getters
        // below are not null-checked.
        LinkedInObject linkedInObject = lidsService.getLinkedInObject();

        // Builds a select filter on the two comma-separated field names, with a single selected
        // option holding the user's industry description.
        SelectFilter industryFilter = new SelectFilter("", "linkedin.industry_description.untouched,employments.industry.untouched", "");
        List<FilterOption> filterOptionList = new ArrayList<>();
        FilterOption industryOption = new FilterOption();
        industryOption.setValue(linkedInObject.getLinkedInProperties().getIndustry().getDescription());
        industryOption.setSelected(true);
        filterOptionList.add(industryOption);
        industryFilter.setAllOptionsList(filterOptionList);

        // Appends to the held add-on list, so each call adds one more industry filter, and
        // repeated calls leave duplicates until clearAllSelectedFilters.
        List<Filter> addOnFilters = this.getAddOnFilters();
        addOnFilters.add(industryFilter);

        // Like search the same people in the same affiliation
        this.setLikeSearchFilter(this.getUserContact().getId());
        this.setFilterTitle(MyApplication.getContext().getString(R.string.Professionals_To_Know));
    }
}
