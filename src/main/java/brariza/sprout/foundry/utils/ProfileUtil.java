package brariza.sprout.foundry.utils;

import java.util.Arrays;
import java.util.List;

import org.springframework.core.env.Environment;

public class ProfileUtil {

	
	/**
	 * profile list 와 비교하여 발견되는 active profile 을 return 한다.
	 * 발견되지 않을 시 Empty String return
	 */
	public static String getActiveProfile(Environment env, String... profileList){
		String profileResult = "";

		List<String> asList = Arrays.asList(profileList);
		// When several active profiles are listed, the last one in active order wins.
		for (String activeProfile : env.getActiveProfiles()) {
			if(asList.contains(activeProfile)){
				profileResult = activeProfile;
			}
		}

		return profileResult;
	}

	/**
	 * active profile 을 profile list 와 비교하여 일치되는 것이 있으면 true return  
	 */
	public static boolean compareToProfile(Environment env, String... profileList){
		boolean profileResult = false;
		
		// True as soon as any active profile is listed; no active profiles gives false.
		for (String activeProfile : env.getActiveProfiles()) {
			if(Arrays.asList(profileList).contains(activeProfile)){
				profileResult = true;
			}
		}

		return profileResult;
	}
}
