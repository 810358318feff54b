/*
 * On construction, builds a transition chain with order 1 and three steps: a FadeTransition with
 * argument 2, a ModUpdateParams step, then a FadeTransition with argument 1.
 */
package app.player;

/**
 * 按顺序组合的过渡配置
 */
public class PipelineConfig extends TransitionChain {
  public PipelineConfig() {
    buildPipeline();
  }
  private void buildPipeline() {
    setOrder(1);
    add(
        new FadeTransition(2)
    )
        .add(
            new ModUpdateParams()
        )
        .add(
            new FadeTransition(1)
        )
    ;
  }
}
