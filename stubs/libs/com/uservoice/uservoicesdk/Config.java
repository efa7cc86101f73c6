// Stand-in for the UserVoice SDK's Config: keeps the feedback site and the options it is given.
package com.uservoice.uservoicesdk;

import java.util.Map;

public class Config
{
    private final String _site;
    private boolean _showForum;
    private boolean _showContactUs;
    private boolean _showPostIdea;
    private boolean _showKnowledgeBase;
    private Map<String, String> _customFields;

    public Config(String site)
    {
        _site = site;
    }

    public String getSite() { return _site; }

    public void setShowForum(boolean showForum) { _showForum = showForum; }
    public void setShowContactUs(boolean showContactUs) { _showContactUs = showContactUs; }
    public void setShowPostIdea(boolean showPostIdea) { _showPostIdea = showPostIdea; }
    public void setShowKnowledgeBase(boolean showKnowledgeBase) { _showKnowledgeBase = showKnowledgeBase; }
    public void setCustomFields(Map<String, String> customFields) { _customFields = customFields; }
}
