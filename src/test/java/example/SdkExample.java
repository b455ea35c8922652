package example;

import com.lanrator.cp.uc.CheckSid;
import com.lanrator.net.Feedback;
import com.lanrator.net.Login;
import com.lanrator.net.Signup;
import com.lanrator.net.Stat;
import com.lanrator.net.Tick;

/**
 * Runs the client SDK against the SDK server: signs up, logs in and out, checks a uc session,
 * sends a stat, a feedback and one tick. Arguments: mobile number, password, uc session id.
 */
public class SdkExample {
	public static void main(String[] args) {
		String name = args[0], passwd = args[1], sid = args[2];
		Signup signup = new Signup();
		signup.doSignup(name, passwd);
		System.out.println("signup: " + signup.getResult());

		Login login = new Login();
		login.doLogin(name, passwd);
		System.out.println("login: " + login.getResult() + ", userid " + login.getUserId() + ", session " + login.getSessionId());
		login.doLogout();
		System.out.println("logout: " + login.getResult());

		CheckSid uc = new CheckSid();
		uc.doCheck(sid);
		System.out.println("uc check: " + uc.getResult() + ", userid " + uc.getUserId() + ", session " + uc.getSessionId());

		new Stat().doStat(login.getUserId(), name, "00:11:22:33:44:55", 1, 1);
		new Feedback().doFeedback(name, "player1", "fsango", 1, "feedback from " + name);
		new Tick().doTick();
		System.out.println("stat, feedback and tick sent");
	}
}
