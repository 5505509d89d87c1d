/*
 * Routes an incoming launch to MainActivity with a "link" extra, then closes itself. There are
 * three cases: a link with a "?url=" parameter passes that parameter on; a link with a real path
 * is passed on marked with app=1; a missing link or bare root passes an empty link.
 */
package com.dalritro.telmond;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Passing 0 for both animations turns off the transition for this screen.
        overridePendingTransition(0, 0);

        Uri data = getIntent().getData();
        if(data!=null) {
            System.out.println("path: "+data.getPath());
            // A link that carries "?url=" passes on that url parameter.
            if(data.toString().contains("?url=")) {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                // getQueryParameter returns the decoded value of "url".
                String link = data.getQueryParameter("url");
                i.putExtra("link", link);
                startActivity(i);
            }
            else if(data.getPath()!=null && !data.getPath().equals("") && !data.getPath().equals("/")){
                // Marks the link as opened from the app. Example: h/a becomes h/a/?app=1, and
                // h/a?x=1 becomes h/a?x=1&app=1. Doubled slashes are folded, the scheme's kept.
                String link=data.toString();
                if(!link.contains("?"))
                    link+="/?app=1";
                else
                    link+="&app=1";
                // Folding also removes the double slash that a trailing slash creates: h/a/
                // becomes h/a//?app=1 and then h/a/?app=1. The replaceFirst restores the "://"
                // that the fold turned into ":/".
                link=link.replace("//","/").replaceFirst(":/","://");
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                i.putExtra("link", link);
                startActivity(i);
            }
            else{
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                i.putExtra("link", "");
                startActivity(i);
            }
        }
        else {
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            i.putExtra("link", "");
            startActivity(i);
        }
        // Finishing keeps the splash screen out of the back stack in every branch.
        finish();
    }
}
