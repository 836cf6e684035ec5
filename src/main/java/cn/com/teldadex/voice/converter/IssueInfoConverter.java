/*
 * greenDAO converter that writes an IssueInfo as JSON text and parses it back on read. It maps
 * null to null both ways, so an empty column never becomes a JSON "null" string and never reaches
 * the parser.
 */
package cn.com.teldadex.voice.converter;

import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.util.GsonUtil;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores an IssueInfo in one TEXT column as JSON (RecentReadBookanVoiceModelDao's ISSUE_INFO).
 * null stays null both ways.
 */
public class IssueInfoConverter implements PropertyConverter<IssueInfo, String> {

    @Override
    public IssueInfo convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return GsonUtil.fromJsonClass(databaseValue, IssueInfo.class);
    }

    @Override
    public String convertToDatabaseValue(IssueInfo entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return GsonUtil.toJson(entityProperty);
    }
}
