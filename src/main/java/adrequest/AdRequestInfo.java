package adrequest;

/**
 * Identifies one ad request: the placement it is for and the request's own id.
 */
public class AdRequestInfo {

    private final String placementId;
    private final String requestId;

    public AdRequestInfo(String placementId, String requestId) {
        this.placementId = placementId;
        this.requestId = requestId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getRequestId() {
        return requestId;
    }
}
