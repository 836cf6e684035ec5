/*
 * Mutable holder whose single public field the sender fills directly.
 */
package cn.com.teldadex.voice.event;

import cn.com.teldadex.voice.model.IssueInfo;

/**
 * 目录页切换到另一期，issueInfo 为新的一期。
 */
public class IssueChangedEvent {
    public IssueInfo issueInfo;
}
