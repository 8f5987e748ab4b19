package unnamed;

/** The network screens (JobsNetworkScreensTest) on the filter server behind the licence check. */
class JobsNetworkScreensFilterServerTest extends JobsNetworkScreensTest {

    @Override
    String product() {
        // every inherited test runs against this product's server
        return "cyblock";
    }
}
