/*
 * Declares shared string constants: an application key, a redirect address and a permission scope.
 */
package im.wode.wode.conf;

public interface Constants {
	String APP_KEY = "YOUR_WEIBO_APP_KEY";
	String REDIRECT_URL = "http://api.app.example/weibo/callback.php";
	/**
	 * The parts join into one string with a comma after each entry but the last.
	 */
	String SCOPE = 
			    "email,"
			  + "direct_messages_read,"
			  + "direct_messages_write,"
			  + "friendships_groups_read,"
			  + "friendships_groups_write,"
			  + "statuses_to_me_read,"
			  + "follow_app_official_microblog,"
			  + "invitation_write";	
}
