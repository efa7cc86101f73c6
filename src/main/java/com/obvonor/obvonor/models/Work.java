/*
 * Describes one work entry, including title, company, dates, visibility and source, filled from
 * JSON by Jackson with unknown keys ignored. Several setters convert raw values. is_current comes
 * from a string, the start and end dates come from year-month strings through DateUtils.parseDate,
 * visibility comes from an integer code, and the source comes from a name lookup in Source.
 */
package com.obvonor.obvonor.models;

import com.obvonor.obvonor.commons.Visibility;
import com.obvonor.obvonor.utils.DateUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Work {
    private String _id;
    private String _title;
    private String _summary;
    private String _company;
    private String _industry;
    private String _companyType;
    private boolean _isCurrent;
    /**
     * Month and year are separate plain ints from their own keys, and each stays 0 when its key is
     * absent.
     */
    private int _month;
    private int _year;
    private Date _startDate;
    private Date _endDate;
    private String _function;
    private String _status;
    private String _suppression;
    private Source _source;
    private Visibility _visibility;

    public String getId() {
        return _id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        _id = id;
    }

    public String getTitle() {
        return _title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        _title = title;
    }

    public String getSummary() {
        return _summary;
    }

    @JsonProperty("summary")
    public void setSummary(String summary) {
        _summary = summary;
    }

    public String getCompany() {
        return _company;
    }

    @JsonProperty("company")
    public void setCompany(String company) {
        _company = company;
    }

    public String getIndustry() {
        return _industry;
    }

    @JsonProperty("industry")
    public void setIndustry(String industry) {
        _industry = industry;
    }

    public String getCompanyType() {
        return _companyType;
    }

    @JsonProperty("company_type")
    public void setCompanyType(String companyType) {
        _companyType = companyType;
    }

    public boolean isCurrent() {
        return _isCurrent;
    }

    @JsonProperty("is_current")
    public void setCurrent(String current) {
        // Only the exact lowercase string "true" sets this flag. "TRUE", "1" and null all give
        // false.
        _isCurrent = current != null && current.equals("true");
    }

    public int getMonth() {
        return _month;
    }

    @JsonProperty("month")
    public void setMonth(int month) {
        _month = month;
    }

    public int getYear() {
        return _year;
    }

    @JsonProperty("year")
    public void setYear(int year) {
        _year = year;
    }

    public Date getStartDate() {
        return _startDate;
    }

    @JsonProperty("start_date")
    public void setStartDate(String startDate) {
        // A null start_date leaves the previous value, which is null by default, instead of
        // clearing it. Any other string is parsed with the pattern "yyyy-MM", as in "2015-03".
        if (startDate != null) {
            _startDate = DateUtils.parseDate(startDate, "yyyy-MM");
        }
    }

    public Visibility getVisibility() {
        return _visibility;
    }

    @JsonProperty("visibility")
    public void setVisibility(int code) {
        // Any code other than SHOW's code maps to HIDE, so unknown codes hide the entry.
        _visibility = (code == Visibility.SHOW.getCode()) ? Visibility.SHOW : Visibility.HIDE;
    }

    public String getFunction() {
        return _function;
    }

    @JsonProperty("function")
    public void setFunction(String function) {
        _function = function;
    }

    public Date getEndDate() {
        return _endDate;
    }

    @JsonProperty("end_date")
    public void setEndDate(String endDate) {
        // The end date follows the same null handling and "yyyy-MM" parsing as setStartDate.
        if (endDate != null) {
            _endDate = DateUtils.parseDate(endDate, "yyyy-MM");
        }
    }

    public String getStatus() {
        return _status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        _status = status;
    }

    public String getSuppression() {
        return _suppression;
    }

    @JsonProperty("suppression")
    public void setSuppression(String suppression) {
        _suppression = suppression;
    }

    public Source getSource() {
        return _source;
    }

    @JsonProperty("source")
    public void setSource(String name) {
        // Matches the name case-insensitively against each Source name, so "LinkedIn" gives
        // LINKEDIN. A null or unmatched name leaves _source unchanged, and it is null by default.
        for (Source source : Source.values()) {
            if (source.getName().equalsIgnoreCase(name)) {
                _source = source;
                break;
            }
        }
    }
}
