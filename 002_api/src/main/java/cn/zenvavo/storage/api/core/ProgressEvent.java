/*
 * Reports how far a transfer has got, as progress against a total.
 */
package cn.zenvavo.storage.api.core;

/**
 * 进度事件
 *
 */
public interface ProgressEvent {

	long getProgress();

	long getTotal();

}
