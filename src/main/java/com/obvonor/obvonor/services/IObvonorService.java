/*
 * Contract for the DNA response: a stored value with a getter and setter, plus two callback-based
 * requests.
 */
package com.obvonor.obvonor.services;

import com.obvonor.obvonor.networking.Callback;
import com.obvonor.obvonor.networking.responses.DNAOrgSettingsResponse;
import com.obvonor.obvonor.networking.responses.GetDNAResponse;

public interface IObvonorService {
    GetDNAResponse getDnaResponse();

    /**
     * Passing null clears the stored response in ObvonorService.
     */
    void setDnaResponse(
            GetDNAResponse dnaResponse);

    /**
     * Only requests; storing the result is left to setDnaResponse.
     */
    void getDNARequest(int since, String organization,
            Callback<GetDNAResponse> callback);

    void getDNAOrgSettingsRequest(Callback<DNAOrgSettingsResponse> callback);
}
