/*
 * Runs a scripted chat that gathers registration details one prompt at a time, then opens
 * RegisterActivity with whatever was collected. The integer step is the shared state: the send
 * button, the choice buttons, the gender picker, the password form and the back image each change
 * it and then call advanceStep, which switches on it to queue the next bot bubbles and input
 * controls. Each bubble is built at once but attached to chatContainer later by a main-looper
 * Handler. Delays count from the moment of the call, so within one step the delay numbers set the
 * order of display. The username step is the one asynchronous point: it sends a request, and
 * onResponse moves the step on.
 */
package com.torletor.firstfate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vanniktech.emoji.EmojiTextView;

import java.util.Random;

import org.apache.commons.text.StringEscapeUtils;

import untils.BaseActivity;

public class RegisterNewActivity extends BaseActivity {

    ImageView backImage;
    LinearLayout bottomLayout;
    LinearLayout chatContainer;
    EditText textInput;
    TextView skipView;
    View typingBubble;
    LayoutInflater inflater;
    ImageView loadingImage, sendButton;
    /**
     * Position in the script that advanceStep switches on. Handlers raise it by one, set it
     * outright (1, 9, 10 or 12), or lower it by one so that the next send, which adds one, repeats
     * the same step.
     */
    int step = 0;
    /**
     * Latest user text. addUserMessage overwrites it with whatever it displays, and advanceStep
     * reads it both as the step's answer and to detect the "back" command.
     */
    String lastInput = "";
    /**
     * Collected answers stay empty strings until their step stores them. Skip and steps 12 pass
     * them on as Intent extras, empty or not.
     */
    String firstName = "", lastName = "", userName = "", gender = "";
    String email = "", password = "";

    String emailPattern = "[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /**
     * Parallel to jokeAnswers: both hold 12 entries, and case 9 uses one random index into both,
     * so a question and its answer must share a position.
     */
    String[] jokeQuestions = new String[]{"What’s the best thing about Switzerland?",
            "I invented a new word!",
            "Why do we tell actors to 'break a leg?'",
            "Helvetica and Times New Roman walk into a bar.",
            "Did you hear about the actor who fell through the floorboards?",
            "Did you hear about the claustrophobic astronaut?",
            "Where are average things manufactured?",
            "What’s the different between a cat and a comma?",
            "Why is it annoying to eat next to basketball players?",
            "How many times can you subtract 10 from 100?",
            "I got my daughter a fridge for her birthday",
            "This sentence only has threee erors"};
    String[] jokeAnswers = new String[]{"I don’t know, but the flag is a big plus.\n",
            "Plagiarism\n",
            "Because every play has a cast.\n",
            "\'Get out of here!\' shouts the bartender. \'We don’t serve your type.\'\n",
            "He was just going through a stage\n",
            "He just needed a little space.\u00a0\n",
            "The satisfactory.\u00a0\n",
            "A cat has claws at the end of paws; A comma is a pause at the end of a clause.\n",
            "They dribble all the time.\n",
            "Once. The next time you would be subtracting 10 from 90.\n",
            "I can’t wait to see her face light up when she opens it.\n",
            "The third error? The fact that there are only two errors\n"};

    private void checkUserName(String userName) {

        try {
            requestJson = requestHelper.createRequest();

            // The length test runs on the raw input, before spaces are stripped. "a b c d" passes
            // with 7 characters but is stored as "abcd".
            if (userName.length() < 4) {

                addBotMessage(getString(R.string.reg_23), 500);
                // Lowering the step means the next send, which adds one, re-enters step 3 and
                // checks again.
                step--;

            } else {

                // Stored without whitespace and lowercased, so "Ada Lee" becomes "adalee". That
                // value is sent in the request and used in every later @mention.
                this.userName = userName.replaceAll("\\s+", "").toLowerCase();

                requestJson.put("method", "get_user_name");
                requestJson.put("user_name", this.userName);
                // The reply is handled in onResponse. The reg_24 bubble below is queued at once,
                // without waiting for it.
                sendRequest();

                addBotMessage(getString(R.string.reg_24), 500);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Reacts only to the username check. requestJson still holds the last request sent, and its
     * method field tells which request this reply belongs to.
     */
    @Override
    public void onResponse() {
        super.onResponse();


        try {
            if (requestJson.get("method").toString().equals("get_user_name")) {
                // On OK the step goes from 3 to 4, and advanceStep runs 1500 ms later, so the
                // email prompt follows the greeting bubbles.
                if (responseJson.get("result").toString().equals("OK")) {
                    addBotMessage("Well hello, @" + userName, 500);
                    addAnimatedBotMessage(getString(R.string.reg_25), 1000);
                    step++;

                    new android.os.Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable() {
                                public void run() {
                                    advanceStep();
                                }
                            }, 1500);
                } else {
                    // On rejection the stored name is cleared and the step goes back to 2, so the
                    // next send runs the check again with new text.
                    this.userName = "";
                    addBotMessage(getString(R.string.reg_26), 500);
                    step--;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Builds a chat_box_left bubble with its text hidden and its image shown. The GIF is loaded
     * through Glide only inside the delayed runnable, after the bubble is attached.
     */
    public void addBotImageMessage(int imageID, int delay) {
        final View messageView = inflater.inflate(R.layout.chat_box_left, null);
        final RelativeLayout layout = messageView.findViewById(R.id.message_layout);
        final EmojiTextView textView = messageView.findViewById(R.id.message_text);
        final ImageView imageView = messageView.findViewById(R.id.imageview);

        textView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);

        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        addviewer(messageView);
                        com.bumptech.glide.Glide.with(RegisterNewActivity.this)
                                .asGif()
                                .load(imageID)
                                .into(imageView);
                    }
                }, delay);
    }

    /**
     * Shows a bubble that grows from zero width to its natural width and only then displays its
     * text.
     */
    public void addAnimatedBotMessage(final String message, int delay) {
        final View messageView = inflater.inflate(R.layout.chat_box_left, null);
        final RelativeLayout layout = messageView.findViewById(R.id.message_layout);
        final EmojiTextView textView = messageView.findViewById(R.id.message_text);

        // The text is set first so that measuring gives the width the full message needs. The
        // width is then collapsed to 0 and the text cleared, so the bubble starts empty.
        textView.setText(toHtml(message));
        layout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int width = layout.getMeasuredWidth();
        layout.getLayoutParams().width = 0;
        layout.setVisibility(View.VISIBLE);
        textView.setText("");

        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        addviewer(messageView);

                        // Animates the width from 0 to the measured value over 500 ms with
                        // deceleration. Each frame writes the width into the layout params and
                        // requests a new layout.
                        ValueAnimator widthAnimator = ValueAnimator.ofInt(0, width);
                        widthAnimator.setDuration(500);
                        widthAnimator.setInterpolator(new DecelerateInterpolator());
                        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                layout.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                                layout.requestLayout();
                            }
                        });
                        widthAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The message is put back only once the bubble has reached full
                                // width.
                                textView.setText(toHtml(message));
                            }
                        }
                        );

                        widthAnimator.start();
                    }
                }, delay);


    }

    /**
     * Uses the register_chat_left layout. The text starts at alpha 0 and fades in over 300 ms once
     * the bubble is attached.
     */
    public void addBotMessage(final String message, int delay) {
        final View messageView = inflater.inflate(R.layout.register_chat_left, null);
        final RelativeLayout layout = messageView.findViewById(R.id.message_layout);
        final TextView textView = messageView.findViewById(R.id.message_text);

        textView.setText(toHtml(message));
        layout.setVisibility(View.VISIBLE);
        textView.setAlpha(0);

        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        addviewer(messageView);

                        textView.animate().alpha(1).setDuration(300);
                    }
                }, delay);

    }

    /**
     * Reuses the single typingBubble view, which can have only one parent at a time. Every step
     * that shows it also queues hideTypingIndicator at a later delay, for example 1500 and 2000 ms
     * in case 1.
     */
    public void showTypingIndicator(int delay) {
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        loadingImage.setVisibility(View.VISIBLE);
                        addviewer(typingBubble);
                        com.bumptech.glide.Glide.with(RegisterNewActivity.this)
                                .asGif()
                                .load(R.drawable.loadgif)
                                .into(loadingImage);
                    }
                }, delay);
    }

    public void hideTypingIndicator(int delay) {
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        chatContainer.removeView(typingBubble);
                    }
                }, delay);
    }

    /**
     * Appends an item to the chat and passes a focus request up the view hierarchy for it, so an
     * enclosing scrolling container can bring the newest item into view.
     */
    public void addviewer(View item) {

        chatContainer.addView(item);

        item.getParent().requestChildFocus(item, item);
    }

    public void addUserMessage(final String message, int delay) {

        // lastInput is set at once, even though the bubble only appears after the delay, so
        // advanceStep sees the new value immediately.
        lastInput = message;

        final View messageView = inflater.inflate(R.layout.chat_box_right, null);
        final RelativeLayout messageLayout = messageView.findViewById(R.id.message_layout);
        final EmojiTextView messageText = messageView.findViewById(R.id.message_text);

        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {

                        addviewer(messageView);

                        messageLayout.startAnimation(AnimationUtils.loadAnimation(RegisterNewActivity.this, R.anim.slide_in_from_right));

                        messageText.setText(StringEscapeUtils.unescapeJava(message.replaceAll("<br>", "\n")));


                    }
                }, delay);
    }

    /**
     * Two-way opening choice. The first button jumps to step 1, the chat flow, and the second to
     * step 10, which leaves for RegisterActivity. Both set the step outright rather than adding to
     * it.
     */
    public void addChoiceButtons(final String first, final String second, int delay) {

        final View buttonsView = inflater.inflate(R.layout.two_button, null);

        final Button firstButton = buttonsView.findViewById(R.id.button7);
        final Button secondButton = buttonsView.findViewById(R.id.button8);

        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                lastInput = "bot";
                addUserMessage("bot", 400);
                step = 1;

                chatContainer.removeView(buttonsView);
                advanceStep();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                lastInput = "register_page";
                // addUserMessage overwrites lastInput, so it ends up as "register page", with a
                // space. Case 10 does not read it.
                addUserMessage("register page", 0);
                step = 10;

                chatContainer.removeView(buttonsView);
                advanceStep();
            }
        });

        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {

                        addviewer(buttonsView);

                        firstButton.setText(first);
                        secondButton.setText(second);
                    }
                }, delay);
    }

    /**
     * Offer made after the password step. The first button sets step 9, a joke followed by the
     * handoff, and the second sets step 12, the handoff at once.
     */
    public void addJokeChoiceButtons(final String first, final String second, int delay) {

        final View buttonsView = inflater.inflate(R.layout.two_button, null);

        final Button firstButton = buttonsView.findViewById(R.id.button7);
        final Button secondButton = buttonsView.findViewById(R.id.button8);

        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                lastInput = "Tell me a joke, friend";
                addUserMessage(lastInput, 0);
                step = 9;

                chatContainer.removeView(buttonsView);
                advanceStep();

            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The escape is kept literal here and turned into a character by addUserMessage's
                // unescaping.
                lastInput = "Bye \\uD83D\\uDC4B";
                addUserMessage(lastInput, 500);
                step = 12;

                chatContainer.removeView(buttonsView);
                advanceStep();
            }
        });

        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {

                        addviewer(buttonsView);

                        firstButton.setText(first);
                        secondButton.setText(second);
                    }
                }, delay);
    }

    /**
     * Each option records gender, echoes it, raises the step from 5 to 6 (the password prompt),
     * removes the picker and advances.
     */
    public void addGenderChoice(int delay) {

        final View genderView = inflater.inflate(R.layout.gender_lay, null);

        final TextView girlText = genderView.findViewById(R.id.text_female);
        final TextView boyText = genderView.findViewById(R.id.text_male);
        final TextView otherText = genderView.findViewById(R.id.text_other);

        girlText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gender = "female";
                addUserMessage(gender, 0);
                step++;

                chatContainer.removeView(genderView);
                advanceStep();

            }
        });

        boyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gender = "male";
                addUserMessage(gender, 0);
                step++;

                chatContainer.removeView(genderView);
                advanceStep();
            }
        });

        otherText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gender = "other";
                addUserMessage(gender, 0);
                step++;

                chatContainer.removeView(genderView);
                advanceStep();
            }
        });

        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {

                        addviewer(genderView);

                    }
                }, delay);
    }

    public Spanned toHtml(String html) {
        @SuppressWarnings("deprecation")
        Spanned result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(StringEscapeUtils.unescapeJava(html), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(StringEscapeUtils.unescapeJava(html));

        return result;

    }

    public void showTextInput(int delay) {

        // The field is cleared at once so the previous answer is not sent again. The bar itself
        // only becomes visible after the delay.
        textInput.setText("");

        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {

                        bottomLayout.setVisibility(View.VISIBLE);

                    }
                }, delay);
    }

    public void addPasswordForm(int delay) {

        final View passView = inflater.inflate(R.layout.password_lay, null);

        final Button sendbtn = passView.findViewById(R.id.sendbtn);

        final EditText passreg = passView.findViewById(R.id.edittext_password);
        final EditText confirm = passView.findViewById(R.id.edittext_confirm);


        sendbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The echo is added on every tap, before validation, and it also sets lastInput to
                // "Password sent".
                addUserMessage("Password sent", 100);

                // Checks run in order: length, empty confirmation, then match. Length counts the
                // trimmed text, so "  abc12 " has 5 characters and is rejected.
                if (passreg.getText().toString().trim().length() < 6) {
                    addBotMessage(getResources().getString(R.string.enter_more_pwd), 200);
                } else if (confirm.getText().length() == 0) {
                    addBotMessage(getResources().getString(R.string.enter_confirm), 200);
                } else if (!confirm.getText().toString().trim().equals(passreg.getText().toString().trim())) {
                    // On a mismatch both fields are cleared and the form stays in place for
                    // another try.
                    addBotMessage(getResources().getString(R.string.enter_match), 200);
                    passreg.setText("");
                    confirm.setText("");
                } else {
                    // The trimmed password is stored, the form is removed, and the step goes from
                    // 6 to 7.
                    password = confirm.getText().toString().trim();

                    addBotMessage(getString(R.string.reg_22), 500);

                    chatContainer.removeView(passView);
                    step++;

                    advanceStep();
                }
            }
        });
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {

                        addviewer(passView);

                    }
                }, delay);
    }


    public void advanceStep() {

        // Back lowers the step by one and then replays that step's prompt. For example, at step 2
        // (waiting for a username) back gives step 1, which asks for the name again.
        if (lastInput.equals("back")) {
            step--;

            // Going back past the username check returns to the name step
            if (step == 3) {
                step = 1;
            }
        }

        // Back at step 0 gives -1, which is clamped here so the intro replays.
        if (step < 0) {
            step = 0;
        }

        // Any value without a case, such as 8, 11 or anything above 12, falls to default.
        switch (step) {

            case 0: {
                // Intro: greeting, waving GIF at 1700 ms, two animated lines, then the opening
                // choice buttons at 3500 ms.
                bottomLayout.setVisibility(View.GONE);

                addBotMessage(getString(R.string.reg_1), 500);

                addBotImageMessage(R.drawable.hi_there, 1700);
                addAnimatedBotMessage(getString(R.string.reg_2), 2500);

                addAnimatedBotMessage(getString(R.string.reg_3), 3000);

                addChoiceButtons(getString(R.string.reg_4), getString(R.string.reg_5), 3500);
            }
            break;

            case 1: {

                // Name prompt. The typing indicator runs from 1500 to 2000 ms, just before reg_7
                // at 2100 ms, and the input bar returns at 3500 ms.
                addBotMessage(getString(R.string.reg_6), 600);
                showTypingIndicator(1500);
                hideTypingIndicator(2000);
                addAnimatedBotMessage(getString(R.string.reg_7), 2100);
                addAnimatedBotMessage(getString(R.string.reg_8), 3000);

                showTextInput(3500);
            }
            break;

            case 2: {

                showTypingIndicator(500);
                // The input bar is hidden while the bot replies, and showTextInput brings it back
                // at 4500 ms.
                bottomLayout.setVisibility(View.INVISIBLE);
                hideTypingIndicator(1000);

                // The name is split on whitespace and only the first two tokens are kept: "Ada
                // Byron King" gives first "Ada" and last "Byron". Leading whitespace yields an
                // empty first token.
                String[] name = lastInput.split("\\s+");

                firstName = name[0];

                if (name.length > 1) lastName = name[1];
                else lastName = "";

                addBotMessage(getString(R.string.reg_9) + " " + lastInput + "! \\uD83D\\uDE03 ", 1500);
                // The suggested handle is first and last name, lowercased and joined, plus "007":
                // "Ada Byron" gives "adabyron007".
                addAnimatedBotMessage(getString(R.string.reg_10) + " " + firstName.toLowerCase() + lastName.toLowerCase() + "007", 2000);

                addAnimatedBotMessage(getString(R.string.reg_11), 4000);

                showTextInput(4500);

            }
            break;

            case 3: {

                // checkUserName and onResponse move the step themselves, so nothing else changes
                // it here.
                checkUserName(lastInput);

            }
            break;

            case 4: {

                // Email prompt, reached after a successful username check or by going back from
                // step 5.
                bottomLayout.setVisibility(View.INVISIBLE);

                addBotMessage(getString(R.string.reg_12), 500);

                addAnimatedBotMessage(getString(R.string.reg_13), 1000);

                showTextInput(1500);

            }
            break;

            case 5: {

                // Input is not trimmed, so an address with a trailing space does not match.
                if (lastInput.matches(emailPattern)) {

                    bottomLayout.setVisibility(View.GONE);

                    email = lastInput;

                    addBotMessage(getString(R.string.great), 500);

                    addAnimatedBotMessage(getString(R.string.reg_14), 1000);

                    addGenderChoice(1500);

                } else {

                    // Lowering the step makes the next send re-enter step 5.
                    step--;

                    showTypingIndicator(200);
                    hideTypingIndicator(450);
                    addBotMessage(getString(R.string.reg_15) + userName, 500);

                }

            }
            break;

            case 6: {

                // Text input is hidden because the password form replaces it.
                bottomLayout.setVisibility(View.GONE);

                addBotMessage(" \\uD83D\\uDEA8 I know it's too early but I am going to say it... \\uD83D\\uDE0A\\uD83D\\uDE09", 500);

                showTypingIndicator(1000);
                hideTypingIndicator(3000);

                // Any gender other than "male" or "female" gets the neutral line.
                if (gender.equals("male")) {
                    addAnimatedBotMessage("I feel we're gonna be best bros, @" + userName + " \\uD83D\\uDE0A", 3500);
                } else if (gender.equals("female")) {
                    addAnimatedBotMessage("I think you're my new BFF, @" + userName + " \\uD83D\\uDE0A", 3500);
                } else {
                    addAnimatedBotMessage("I feel lucky to have found you, @" + userName + " \\uD83D\\uDE0A", 3500);
                }

                addBotMessage(getString(R.string.reg_16), 4500);

                // The password form appears at 5000 ms, and its successful submit moves the step
                // from 6 to 7.
                addPasswordForm(5000);

            }
            break;

            case 7: {

                bottomLayout.setVisibility(View.INVISIBLE);

                addAnimatedBotMessage(getString(R.string.reg_17), 500);

                showTypingIndicator(2000);
                hideTypingIndicator(4000);

                addAnimatedBotMessage(getString(R.string.reg_18), 4100);
                addAnimatedBotMessage(getString(R.string.reg_19), 6000);

                // The joke buttons appear at 7500 ms, after the typing indicator (2000 to 4000 ms)
                // and the two animated lines.
                addJokeChoiceButtons(getString(R.string.reg_20), getString(R.string.reg_21), 7500);

            }
            break;

            case 9: {

                Random rand = new Random();
                // A single index serves both arrays, so the question and its answer match.
                int jokeIndex = rand.nextInt(jokeQuestions.length);

                addBotMessage("Sure\\uD83D\\uDE0A\\uD83D\\uDE09", 900);

                addBotMessage(jokeQuestions[jokeIndex], 1000);

                showTypingIndicator(1500);
                hideTypingIndicator(3000);

                addAnimatedBotMessage(jokeAnswers[jokeIndex] + " \\uD83E\\uDD23\\uD83D\\uDE06\\uD83D\\uDE0B", 3200);

                addAnimatedBotMessage("Gotta go, Bye! \\uD83D\\uDC4B", 3500);

                // The step is set before the delayed call, so advanceStep at 6500 ms runs case 12,
                // which waits another 1000 ms before the handoff.
                step = 12;

                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {

                                advanceStep();

                            }
                        }, 6500);
            }
            break;

            case 10: {

                // Path from the second opening button. RegisterActivity opens after 2000 ms with
                // no extras.
                addBotMessage("\\uD83D\\uDE28\\uD83D\\uDE33\\uD83D\\uDE14", 500);

                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {

                                Intent intent = new Intent(RegisterNewActivity.this, RegisterActivity.class);

                                startActivity(intent);
                                finish();

                            }
                        }, 2000);
            }
            break;

            case 12: {
                // Handoff carrying every collected value, each still an empty string if its step
                // never ran.
                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {

                                Intent intent = new Intent(RegisterNewActivity.this, RegisterActivity.class);
                                intent.putExtra("gender", gender);
                                intent.putExtra("first", firstName);
                                intent.putExtra("last", lastName);
                                intent.putExtra("email", email);
                                intent.putExtra("username", userName);
                                intent.putExtra("password", password);

                                startActivity(intent);
                                finish();
                            }
                        }, 1000);
            }
            break;

            // An unlisted step opens RegisterActivity at once, with no extras, and closes this
            // screen.
            default: {

                Intent intent = new Intent(RegisterNewActivity.this, RegisterActivity.class);

                startActivity(intent);
                finish();

            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);

        final ScrollView scrollView = findViewById(R.id.scrollv);

        chatContainer = findViewById(R.id.mainview);

        bottomLayout = findViewById(R.id.lay_bottom);

        sendButton = findViewById(R.id.btn_send);

        // The input bar stays hidden until a step shows it.
        bottomLayout.setVisibility(View.GONE);

        textInput = findViewById(R.id.text_send);

        skipView = findViewById(R.id.skip);

        // Skip passes whatever has been collected so far, which is all empty strings if pressed
        // before any answer.
        skipView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(RegisterNewActivity.this, RegisterActivity.class);
                intent.putExtra("gender", gender);
                intent.putExtra("first", firstName);
                intent.putExtra("last", lastName);
                intent.putExtra("email", email);
                intent.putExtra("username", userName);
                intent.putExtra("password", password);

                startActivity(intent);
                finish();
            }
        });

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated once and reused for every typing indicator. loadingImage is the image view
        // inside it, where the loading GIF is shown.
        typingBubble = inflater.inflate(R.layout.chat_box_left, null);
        loadingImage = typingBubble.findViewById(R.id.imageview);

        backImage = findViewById(R.id.backimg);

        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The step is not raised here, so the decrement in advanceStep is the only change
                // to it.
                lastInput = "back";
                addUserMessage("back", 0);
                advanceStep();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                lastInput = textInput.getText().toString();
                addUserMessage(lastInput, 100);

                // Empty input leaves the step unchanged and only triggers the apology. Input of
                // only spaces counts as non-empty because it is not trimmed.
                if (lastInput.length() > 0) {
                    step++;
                    advanceStep();
                } else {
                    addBotMessage("Sorry, didn't get that. Please type again.", 500);
                }
            }
        });

        // Starts the script at step 0, the intro.
        advanceStep();
    }

}
