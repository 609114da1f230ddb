// Stand-in for the Galnofen SDK's API call: the request sent and the response received.
package galnofen.android.core.api;

public class Api {
    private final ApiRequest apiRequest;
    private final ApiResponse apiResponse;

    public Api(ApiRequest apiRequest, ApiResponse apiResponse) {
        this.apiRequest = apiRequest;
        this.apiResponse = apiResponse;
    }

    public ApiRequest getApiRequest() {
        return apiRequest;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }
}
