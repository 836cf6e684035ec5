/*
 * Loads the message list synchronously through FileUtil and saves it on a background AsyncTask as
 * one JSON text in the message file.
 */
package cn.com.teldadex.voice.util;

import android.os.AsyncTask;

import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.model.MessageModel;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 消息缓存
 */
public class MessageCache {
	public static class MessageCacheStub {
	}

	public static List<MessageModel> loadMessages() {
		return FileUtil.readMessageList();
	}

	public static void saveMessages(List<MessageModel> messages) {
		// Each call starts its own task, which keeps a reference to the given list rather than a
		// copy.
		new SaveMessagesTask(messages).execute();
	}

	private static class SaveMessagesTask extends AsyncTask<Void, Void, Void> {
		private List<MessageModel> messages;

		SaveMessagesTask(List<MessageModel> messages) {
			this.messages = messages;
		}

		@Override
		protected Void doInBackground(Void... params) {
			File file = new File(AppUtils.getMessageFilePath());
			if (!file.exists()) {
				try {
					boolean ignore = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			// A null or empty list blanks the file instead of writing "[]"; readMessageList then
			// returns an empty list for that blank text.
			if (messages == null || messages.size() == 0) {
				FileUtil.overwriteText(AppUtils.getMessageFilePath(), "");
			} else {
				FileUtil.overwriteText(AppUtils.getMessageFilePath(), GsonUtil.toJson(messages));
			}
			return null;
		}
	}
}
