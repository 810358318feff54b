/*
 * Supplies a gRPC load balancer provider under the policy name round_robin that is always
 * available and hands balancer creation to gRPC's round robin factory.
 */
package app.player;

import io.grpc.LoadBalancer;
import io.grpc.LoadBalancerProvider;
import io.grpc.util.RoundRobinLoadBalancerFactory;

final class RoundRobinProviders {

    public static final class RoundRobinProvider extends LoadBalancerProvider {
        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public int getPriority() {
            // gRPC chooses the available provider with the highest priority for a policy name.
            return 5;
        }

        @Override
        public String getPolicyName() {
            return "round_robin";
        }

        @Override
        public LoadBalancer newLoadBalancer(LoadBalancer.Helper args) {
            return RoundRobinLoadBalancerFactory.getInstance().newLoadBalancer(args);
        }
    }
}
