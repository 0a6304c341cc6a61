/*
 * Response body carrying a list of DoctorStatusInfo entries; the list is held by reference and
 * stays null until setDoctorStatusList is called.
 */
package com.valradex.hichat.model.response;

import com.valradex.hichat.model.DoctorStatusInfo;

import java.util.List;

public class DoctorListResponse extends Base {

    private List<DoctorStatusInfo> doctorStatusList;

    public List<DoctorStatusInfo> getDoctorStatusList() {
        return doctorStatusList;
    }

    public void setDoctorStatusList(List<DoctorStatusInfo> doctorStatusList) {
        this.doctorStatusList = doctorStatusList;
    }
}
