/*
 * Routes process lifecycle events to PedidosActualesActivity. ON_START calls onMoveToForeground
 * and ON_STOP calls onMoveToBackground; the catch-all pass and every other event do nothing.
 */
package com.prironex.wingz;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Generated code. DO NOT MODIFY!
 */
public class PedidosActualesActivity_LifecycleAdapter implements GeneratedAdapter {
  final PedidosActualesActivity mReceiver;

  PedidosActualesActivity_LifecycleAdapter(PedidosActualesActivity receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With a logger present, approveCall must allow the call, which keeps one receiver method
      // from running twice for the same event.
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
        mReceiver.onMoveToBackground();
      }
      return;
    }
  }
}
