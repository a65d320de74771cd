/*
 * Holds one battle ability's full definition: icons, bullet timing, charge rules, targeting flags,
 * damage, push and pull values, status effects, spawn and transform options, and sounds.
 * readFromStream fills every field from a binary stream in one fixed order, and reads nested
 * abilities and BattleUnit records inline from that same stream. add merges the effect fields of
 * another ability into this one. The instance getters combine this type's fixed and per-thousand
 * ratio fields with values pulled from a BattleAbilityTypeEnvironmentProvider. The static
 * getInfoByPartial overloads turn such value pairs into display text.
 */
package game.battlepck;

import com.welvoto.fow.game1.gamemath.MathGame;
import com.welvoto.framework.sound.Sound;

import core.Mystery;

import game.commons.SoundManager;

import java.io.DataInputStream;
import java.util.Vector;

public class BattleAbilityType {
    
    public int id;

    public String iconText; 
    
    public int iconImageInd; 
    
    public String name;
    
    public String description;
    
    public int upgradeLevel;
    
    public int colorOfProgressBar;
    
    public int colorOfFullCharge;
    
    /**
     * Defaults set with initializers here survive only when the no-argument or null-stream
     * constructor is used, because readFromStream assigns every one of these fields.
     */
    public int undoneAboveHeadImageInd= -1;
    
    public int spriteIndIconFlyAwayOnStick= -1;
    public int spriteIndIconFlyAwayOnApplyEffect= -1;
    public int spriteIndIconStickedOn= -1;
    public int spriteIndStickedEffectOnUnit= -1;
    
    public int bulletInd= -1;

    public int bulletExplosionInd= -1;

    public int bulletHurtInd= -1;

    public int bulletBaseX= 0;
    /**
     * The default bullet origin sits 13 units above the unit's base point, since the Y offset is
     * negative.
     */
    public int bulletBaseY= -13;
    
    public int timeOfBulletFlight= 300;

    public int useAnimationIndex= -1;
    
    public int useFinishTime= 50;

    public int useStartBulletTime= 25;
    
    public int useBulletsCount= 1;
    
    public int useBulletsDeltaTime= 0;
    
    public boolean passiveUsageByPlayerAvatar= false;

    public boolean destroyBulletOnDeath= false;
    
    public int drawEffectZoneColorHostile= 0;
    public int drawEffectZoneFillColorHostile= 0;
    public int drawEffectZoneColorFriendly= 0;
    public int drawEffectZoneFillColorFriendly= 0;
    
    public int drawEffectZoneTimerColorHostile= 0;
    public int drawEffectZoneTimerFillColorHostile= 0;
    public int drawEffectZoneTimerColorFriendly= 0;
    public int drawEffectZoneTimerFillColorFriendly= 0;
    
    public int drawDistanceZoneColor= 0;
    public int drawDistanceZoneFillColor= 0;
    
    /**
     * Neither holder field is read by any method in this class; they are only loaded from the
     * stream.
     */
    public int chargesInHolder= 1;
    public int chargePerHolderDecrimentPart3P= 200;
    
    public BattleAbilityType() {
    }
    
    /**
     * A null stream leaves every field at its declared default, the same as the no-argument
     * constructor. Otherwise construction fails with the stream's exception.
     */
    public BattleAbilityType( DataInputStream dis ) throws Exception {
        if( dis != null ) {
            readFromStream( dis );
        }
    }
    
    /**
     * The reads must follow the writer's byte order exactly, and the order here is not the
     * declaration order. For example, the hostile and friendly zone colors alternate, and the
     * timer border colors and distance border color come near the end. Reordering any line shifts
     * every later field.
     */
    public void readFromStream( DataInputStream dis ) throws Exception {
        
        id= dis.readInt();
        
        iconText= dis.readUTF(); 
        
        iconImageInd= dis.readInt(); 
        
        name= dis.readUTF();
        
        description= dis.readUTF();
        
        upgradeLevel= dis.readInt();
        
        colorOfProgressBar= dis.readInt();
        
        colorOfFullCharge= dis.readInt();
        
        undoneAboveHeadImageInd= dis.readInt();
        
        // battleSlot is one signed byte. It later indexes the cooldown table in getMaxCharge and
        // is compared with the rage slot in calcDamageWithIncDecByEnvironment.
        battleSlot= dis.readByte();
        
        bulletInd= dis.readInt();
        
        bulletExplosionInd= dis.readInt();
        
        bulletHurtInd= dis.readInt();
        
        bulletBaseX= dis.readInt();
        
        bulletBaseY= dis.readInt();
        
        timeOfBulletFlight= dis.readInt();
        
        useAnimationIndex= dis.readInt();
        
        useFinishTime= dis.readInt();
        
        useStartBulletTime= dis.readInt();
        
        passiveUsageByPlayerAvatar= dis.readBoolean();
        
        destroyBulletOnDeath= dis.readBoolean();
        
        drawEffectZoneColorHostile= dis.readInt();
        drawEffectZoneColorFriendly= dis.readInt();

        drawEffectZoneFillColorHostile= dis.readInt();
        drawEffectZoneFillColorFriendly= dis.readInt();

        drawEffectZoneTimerFillColorHostile= dis.readInt();
        drawEffectZoneTimerFillColorFriendly= dis.readInt();

        drawDistanceZoneFillColor= dis.readInt();
        
        chargeGiveOnEnter= dis.readInt(); 
        
        chargeBaseFixed= dis.readInt(); 

        chargeBaseBaseRatio3P= dis.readInt();
        
        chargeChangeByTime= dis.readBoolean();

        chargeChangeByHitOnMe= dis.readInt(); 

        chargeChangeByHitOnEnemy= dis.readInt(); 
        
        // Counts are stored as one signed byte, so a list holds at most 127 entries. A negative
        // count makes the array allocation throw.
        byte c= dis.readByte(); 
        
        chargeAdditional= new BattleAbilityType.ChargeAdditional[ c ];
        
        for( int i= 0; i < c; ++i ) {
            
            chargeAdditional[ i ]= new BattleAbilityType.ChargeAdditional( dis.readInt() );

            // Each entry embeds a complete ability record. The recursive constructor consumes it
            // from the same stream before the next entry's id is read.
            chargeAdditional[ i ].abilityType= new BattleAbilityType( dis );
            
        }

        usageAddsChargeByHitOnEnemy= dis.readBoolean(); 
        
        blastRadiusFixed= dis.readInt(); 

        blastRadiusBaseRatio3P= dis.readInt();
        
        distanceFixed= dis.readInt(); 

        distanceBaseRatio3P= dis.readInt();
        
        reachTargetOnGroundIfTooFar= dis.readBoolean(); 
        
        applyEffectToEnemys= dis.readBoolean(); 
        applyEffectToFriends= dis.readBoolean(); 
        applyEffectToSelf= dis.readBoolean(); 

        targetOnEnemys= dis.readBoolean(); 
        targetOnFriends= dis.readBoolean(); 
        targetOnSelf= dis.readBoolean(); 
        targetOnGround= dis.readBoolean(); 
        
        damageIncForNearFriendsPercBaseRatio3P= dis.readInt();
        
        damageIncForNearFriendsPercFixed= dis.readInt(); 

        damageDecForNearEnemysPercBaseRatio3P= dis.readInt();
        
        damageDecForNearEnemysPercFixed= dis.readInt(); 
        
        damageCleanPowerFixed= dis.readInt(); 

        damageCleanPowerBaseRatio3P= dis.readInt();
        
        damageDirtyPowerFixed= dis.readInt(); 

        damageDirtyPowerBaseRatio3P= dis.readInt();
        
        pushPowerFixed= dis.readInt(); 

        pushPowerBaseRatio3P= dis.readInt();
        
        pullPowerFixed= dis.readInt(); 

        pullPowerBaseRatio3P= dis.readInt();
        
        vampiricPower= dis.readInt(); 
        
        healPower0P= dis.readInt(); 
        
        pushFromIniter= dis.readBoolean();
        
        appKnockback= dis.readBoolean();
        
        appDodge= dis.readBoolean();
        
        appKrit= dis.readBoolean();
        
        appBlock= dis.readBoolean();
        
        flyToPoint= dis.readInt();
        
        flySelfToPoint= dis.readInt();
        
        flySelfToPointApplyTimeOffset= dis.readInt();

        removesStandPower= dis.readBoolean();

        removesStunPower= dis.readBoolean();

        removesAcidPower= dis.readBoolean();

        removesStopSlots= dis.readBoolean();

        c= dis.readByte();
        
        chargeSlots= new BattleAbilityType.ChargeSlot[c];
        
        for( int i= 0; i < c; i++ ) {
        	
        	// Java evaluates the arguments left to right, so the first int read becomes slotInd
        	// and the second becomes charge.
        	chargeSlots[i]= new ChargeSlot( dis.readInt(), dis.readInt() );
        	
        }
                
        giveAbilityTypeId= dis.readInt();
        
        // A presence flag guards the spawn block. When it is absent, type and count become -1,
        // which also replaces the field default count of 3.
        if( dis.readBoolean() ){

            spawnMonsterType= dis.readInt();
            
            spawnMonsterMaxCount= dis.readInt();
            
            spawnMonsterUnit = new BattleUnit( dis );
            
        } else {
            
            spawnMonsterType= -1;
            
            spawnMonsterMaxCount= -1;
            
            spawnMonsterUnit = null; 
            
        }        

        sticksForTime= dis.readInt();

        acidPowerFixed= dis.readInt();

        acidPowerBaseRatio3P= dis.readInt();
        
        acidPowerDamageRatio3P= dis.readInt();

        regenPowerFixed= dis.readInt();

        regenPowerDamageRatio3P= dis.readInt();

        changeDamage= dis.readInt();

        changeHealth= dis.readInt();

        changeAtack= dis.readInt();

        changeDefence= dis.readInt();

        changeSpeed= dis.readInt();

        changeMove= dis.readInt();

        changeRange= dis.readInt();

        changeDamageIncForNearFriendsPerc= dis.readInt();

        changeDamageDecForNearEnemysPerc= dis.readInt();
        
        changeAnswerPowerPerc= dis.readInt();

        stand= dis.readBoolean();

        stun= dis.readBoolean();

        stopFly= dis.readBoolean();

        c= dis.readByte();
        
        stopSlots= new int[ c ];

        for( int i= 0; i < c; ++i ) {
            
            stopSlots[ i ]= dis.readInt();
            
        }
        
        protectionPower3P= dis.readInt();
        
        // Same presence-flag pattern as the spawn block. Absence sets the time to -1 instead of
        // its field default of 0.
        if( dis.readBoolean() ) {

            transformToMonsterType= dis.readInt();
            
            transformToMonsterTime= dis.readInt();

            transformToMonsterUnit = new BattleUnit( dis ); 
            
        } else {
            
            transformToMonsterType= -1;
            
            transformToMonsterTime= -1;
            
            transformToMonsterUnit = null;
            
        }
        
        useBulletsCount= dis.readInt();

        useBulletsDeltaTime= dis.readInt();

        drawEffectZoneTimerColorHostile= dis.readInt();
        
        drawEffectZoneTimerColorFriendly= dis.readInt();
        
        drawDistanceZoneColor= dis.readInt();
        
        chargesInHolder= dis.readInt();
        
        chargePerHolderDecrimentPart3P= dis.readInt();

        spriteIndIconFlyAwayOnStick= dis.readInt();
        spriteIndIconFlyAwayOnApplyEffect= dis.readInt();
        spriteIndIconStickedOn= dis.readInt();
        spriteIndStickedEffectOnUnit= dis.readInt();

        // Every sound read receives the stream at this point in the sequence, so these five calls
        // must stay last and keep this order.
        soundOnStart= SoundManager.instance.readSoundById( dis );
        
        soundOnBulletStart= SoundManager.instance.readSoundById( dis );
        
        soundOnBulletFinish= SoundManager.instance.readSoundById( dis );
        
        soundOnBulletApplyEffect= SoundManager.instance.readSoundById( dis );
        
        soundWhileSticked= SoundManager.instance.readSoundById( dis );
        
    }

    /**
     * Merges only the acid, regen, stat-change, flag, stop-slot and protection fields. Damage,
     * charge, targeting and visual fields of the argument are ignored. Numbers are summed, flags
     * are ORed, and stop slots become an ordered union. The argument must be non-null and have a
     * non-null stopSlots array.
     */
    public void add( BattleAbilityType additionalAbility ) {
        
        acidPowerFixed+= additionalAbility.acidPowerFixed;

        acidPowerBaseRatio3P+= additionalAbility.acidPowerBaseRatio3P;
        
        acidPowerDamageRatio3P+= additionalAbility.acidPowerDamageRatio3P;

        regenPowerFixed+= additionalAbility.regenPowerFixed;

        regenPowerDamageRatio3P+= additionalAbility.regenPowerDamageRatio3P;

        changeDamage+= additionalAbility.changeDamage;

        changeHealth+= additionalAbility.changeHealth;

        changeAtack+= additionalAbility.changeAtack;

        changeDefence+= additionalAbility.changeDefence;

        changeSpeed+= additionalAbility.changeSpeed;

        changeMove+= additionalAbility.changeMove;

        changeRange+= additionalAbility.changeRange;

        changeDamageIncForNearFriendsPerc+= additionalAbility.changeDamageIncForNearFriendsPerc;

        changeDamageDecForNearEnemysPerc+= additionalAbility.changeDamageDecForNearEnemysPerc;

        changeAnswerPowerPerc+= additionalAbility.changeAnswerPowerPerc;

        stand|= additionalAbility.stand;

        stun|= additionalAbility.stun;

        stopFly|= additionalAbility.stopFly;

        // The union keeps first-seen order and drops duplicates. For example, this {2,5,2} merged
        // with {5,7} gives {2,5,7}. Note that duplicates already inside this array are removed
        // too.
        Vector stopedSlots= new Vector();
        
        for( int i= 0; i < stopSlots.length; ++i ) {

            // Autoboxing lets Vector.contains compare by Integer.equals, so equal slot numbers
            // match even when they are different objects.
            Integer el= stopSlots[ i ];
            
            if( !stopedSlots.contains( el ) ) {

                stopedSlots.addElement( el );
                
            }
            
        }
        
        for( int i= 0; i < additionalAbility.stopSlots.length; ++i ) {

            Integer el= additionalAbility.stopSlots[ i ];
            
            if( !stopedSlots.contains( el ) ) {

                stopedSlots.addElement( el );
                
            }
            
        }

        stopSlots= new int[ stopedSlots.size() ];
        
        for( int i= 0; i < stopSlots.length; ++i ) {
            
            stopSlots[ i ]= ( ( Integer ) stopedSlots.elementAt( i ) ).intValue();
            
        }

        protectionPower3P+= additionalAbility.protectionPower3P;
            
    }
    
    /**
     * The byte argument is widened to int before comparison, so a negative slot index only matches
     * an equal negative entry.
     */
    public boolean containsStopSlot( byte slotInd ) {
        
        for( int i= 0; i < stopSlots.length; ++i ) {

            int stopSlot= stopSlots[ i ];
            
            if( stopSlot == slotInd ) return true;
            
        }
        
        return false;
    }

    /**
     * Delegates with a zero second ratio, which the full overload then skips. The same suffix is
     * passed for both ratio parts.
     */
    public static String getInfoByPartial( int valueFixed, int valueRatio3P, int delimeterForFixed, String prefix, String suffixFixed, String suffixPart ) {
        
        return getInfoByPartial( valueFixed, valueRatio3P, 0, delimeterForFixed, prefix, suffixFixed, suffixPart, suffixPart );
        
    }

    /**
     * Returns an empty string unless at least one value is positive, and zero or negative parts
     * are left out individually. The prefix is written once. Then each present part follows in
     * fixed, first ratio, second ratio order, with its own suffix. Ratios are always formatted
     * with 10 as the second argument, while the fixed value uses the caller's delimeterForFixed.
     */
    public static String getInfoByPartial( int valueFixed, int valueRatio3P1, int valueRatio3P2, int delimeterForFixed, String prefix, String suffixFixed, String suffixPart1, String suffixPart2 ) { 
        
        if( valueFixed > 0 || valueRatio3P1 > 0 || valueRatio3P2 > 0 ) {

            StringBuffer res= new StringBuffer();

            res.append( prefix );
            
            if( valueFixed > 0 ) {
                
                res.append( Mystery.floatToString( valueFixed, delimeterForFixed ) ).append( suffixFixed );
                
            }
            
            if( valueRatio3P1 > 0 ) {
                
                res.append( Mystery.floatToString( valueRatio3P1, 10 ) ).append( suffixPart1 );
                
            }

            if( valueRatio3P2 > 0 ) {
                
                res.append( Mystery.floatToString( valueRatio3P2, 10 ) ).append( suffixPart2 );
                
            } 
            
            return res.toString();
            
        } 

        return "";
        
    }

    /**
     * Each present part prints its current value and its will value joined by willDelimeter, and
     * the same pre-suffix follows both numbers. For example, prefix "Dmg ", fixed 5, will 7,
     * willDelimeter "->" and suffix " pts" give "Dmg " + floatToString(5) + "->" +
     * floatToString(7) + " pts", with empty pre-suffixes. Only the current values decide whether a
     * part appears; a positive will value alone prints nothing.
     */
    public static String getInfoByPartial( int valueFixed, int willValueFixed, int valueRatio3P1, int willValueRatio3P1, int valueRatio3P2, int willValueRatio3P2, int delimeterForFixed, String prefix, String preSuffixFixed, String suffixFixed, String preSuffixPart1, String suffixPart1, String preSuffixPart2, String suffixPart2, String willDelimeter ) { 
        
        if( valueFixed > 0 || valueRatio3P1 > 0 || valueRatio3P2 > 0 ) {

            StringBuffer res= new StringBuffer();

            res.append( prefix );
            
            if( valueFixed > 0 ) {
                
                res.append( Mystery.floatToString( valueFixed, delimeterForFixed ) ).append( preSuffixFixed );

                res.append( willDelimeter );

                res.append( Mystery.floatToString( willValueFixed, delimeterForFixed ) ).append( preSuffixFixed );

                res.append( suffixFixed );
                
            }
            
            if( valueRatio3P1 > 0 ) {
                
                res.append( Mystery.floatToString( valueRatio3P1, 10 ) ).append( preSuffixPart1 );

                res.append( willDelimeter );

                res.append( Mystery.floatToString( willValueRatio3P1, 10 ) ).append( preSuffixPart1 );

                res.append( suffixPart1 );
                
            }

            if( valueRatio3P2 > 0 ) {
                
                res.append( Mystery.floatToString( valueRatio3P2, 10 ) ).append( preSuffixPart2 );
                
                res.append( willDelimeter );

                res.append( Mystery.floatToString( willValueRatio3P2, 10 ) ).append( preSuffixPart2 );

                res.append( suffixPart2 );
                
            } 
            
            return res.toString();
            
        } 

        return "";
        
    }

    /**
     * Result is in thousandths. The environment hit power is scaled by 1000 and adjusted without
     * buffs but with rage, then multiplied by the per-thousand ratio; 1500 yields 1.5 times the
     * adjusted value. The fixed part is also scaled by 1000 but adjusted with buffs, and the two
     * are added.
     */
    public long getDamagePowerClean3P( BattleAbilityTypeEnvironmentProvider environmentProvider ) {
        
        long res= ( calcDamageWithIncDecByEnvironment( environmentProvider.getBattleAbilityTypeEnvironmentProviderHitPower0P() * 1000L, this, environmentProvider, false, true ) * damageCleanPowerBaseRatio3P / 1000L ); 
        
        return res + calcDamageWithIncDecByEnvironment( damageCleanPowerFixed * 1000L, this, environmentProvider, true, true );
        
    }

    /**
     * Same two-part computation as the clean damage, using the dirty ratio and fixed fields.
     */
    public long getDamagePowerDirty3P( BattleAbilityTypeEnvironmentProvider environmentProvider ) {
        
        long res= ( calcDamageWithIncDecByEnvironment( environmentProvider.getBattleAbilityTypeEnvironmentProviderHitPower0P() * 1000L, this, environmentProvider, false, true ) * damageDirtyPowerBaseRatio3P / 1000L ); 
        
        return res + calcDamageWithIncDecByEnvironment( damageDirtyPowerFixed * 1000L, this, environmentProvider, true, true ); 
        
    }

    /**
     * Charge needed before use. The hit rate is floored at the settings minimum, and then
     * 1,000,000 divided by it is scaled by the ratio and the fixed charge is added. Example: rate
     * 2000 gives 500, ratio 2000 gives 1000, plus fixed 100 gives 1100. A slot effect of 200 then
     * gives (1000-200)*1100/1000 = 880. A slot outside the table gets no reduction.
     */
    public int getMaxCharge( BattleAbilityTypeEnvironmentProvider environmentProvider ) {
        
        long atackSpeedToCharge= Math.max( BattleSettings.minimalLimitationOfTimeoutValueForTimedActionsMs, environmentProvider.getBattleAbilityTypeEnvironmentProviderHitsPer1000Sec() ); 
        
        long maxCharge= ( ( 1000 * 1000L / atackSpeedToCharge ) * chargeBaseBaseRatio3P / 1000L ) + chargeBaseFixed;
        
        return ( int ) ( ( 1000 - ( ( battleSlot < BattleMember.DEC_SLOT_COOLDOWN_BY_GP_EFFECT.length && battleSlot >= 0 ) ? environmentProvider.getBattleAbilityTypeEnvironmentProviderGpEffect( BattleMember.DEC_SLOT_COOLDOWN_BY_GP_EFFECT[ battleSlot ] ) : 0 ) ) * maxCharge / 1000L );
        
    }

    /**
     * The poison term carries an extra factor of 1000 that the hit-power term lacks. Example:
     * ratio 500 with poison 20 gives 10,000,000, and damage ratio 100 with hit 30 gives 3000.
     * Their sum divided by 1000 is 10003, and fixed 2 adds 2000 for 12003. An effect of 25 then
     * yields 75*12003/100 = 9002, truncated.
     */
    public int getAcidPower( BattleAbilityTypeEnvironmentProvider environmentProvider ) {

        // The int cast truncates the combined value before it is stored in the long.
        long res= ( int ) ( ( ( acidPowerBaseRatio3P * 1000L * environmentProvider.getBattleAbilityTypeEnvironmentProviderPoisonPower0P() + ( ( long ) acidPowerDamageRatio3P ) * environmentProvider.getBattleAbilityTypeEnvironmentProviderHitPower0P() ) / 1000L ) + ( acidPowerFixed * 1000L ) );

        return ( int ) ( ( 100 - environmentProvider.getBattleAbilityTypeEnvironmentProviderGpEffect( 3 ) ) * res / 100L );
        
    }
    
    /**
     * Only the fixed distance goes through the range-percent correction; the ratio part uses the
     * environment distance directly. Example: distance 300 with ratio 500 contributes 150.
     */
    public int getDistanceGp( BattleAbilityTypeEnvironmentProvider environmentProvider ) {
        
        long res= ( ( long ) environmentProvider.getBattleAbilityTypeEnvironmentProviderHitDistanceGp() ) * distanceBaseRatio3P / 1000L;
        
        return ( int ) res + ( int ) MathGame.percentLogicPropotionalCorrect( distanceFixed, environmentProvider.getBattleAbilityTypeEnvironmentProviderChangeRangePercent3P() );
        
    }
    
    /**
     * Ratio scaling truncates toward zero. For example, power 40 with ratio 1500 gives 60, and the
     * fixed power is added after the cast.
     */
    public int getPushPower( BattleAbilityTypeEnvironmentProvider environmentProvider ) {
        
        long res= ( ( long ) environmentProvider.getBattleAbilityTypeEnvironmentProviderPushPowerGp() ) * pushPowerBaseRatio3P / 1000L;
        
        return ( int ) res + pushPowerFixed;
        
    }
    
    public int getPullPower( BattleAbilityTypeEnvironmentProvider environmentProvider ) {
        
        long res= ( ( long ) environmentProvider.getBattleAbilityTypeEnvironmentProviderPullPowerGp() ) * pullPowerBaseRatio3P / 1000L;
        
        return ( int ) res + pullPowerFixed;
        
    }

    /**
     * Result is in thousandths of a percent. For example, fixed 5 gives 5000, and environment 10
     * with ratio 500 gives 10*1000*500/1000 = 5000, for 10000 in total.
     */
    public long getDamageIncForNearFriends( BattleAbilityTypeEnvironmentProvider environmentProvider ) {
        
        return ( damageIncForNearFriendsPercFixed * 1000L + ( environmentProvider.getBattleAbilityTypeEnvironmentProviderDamageIncForNearFriendsPerc() * 1000L * damageIncForNearFriendsPercBaseRatio3P / 1000L ) );
        
    }     

    /**
     * Same thousandths scaling as getDamageIncForNearFriends, using the decrease fields and the
     * environment's near-enemy value.
     */
    public long getDamageDecForNearEnemies( BattleAbilityTypeEnvironmentProvider environmentProvider ) {
        
        return ( damageDecForNearEnemysPercFixed * 1000L + ( environmentProvider.getBattleAbilityTypeEnvironmentProviderDamageDecForNearEnemysPerc() * 1000L * damageDecForNearEnemysPercBaseRatio3P / 1000L ) );
        
    }     
    
    /**
     * changeDamage only switches the environment damage-percent correction on; its own magnitude
     * is not used here. The rage bonus is added even when buffs are off, because increasePower
     * starts at 0 and is then incremented. The final modifier is friends times increase minus
     * enemies times decrease. For example, 2*10000 - 3*5000 = 5000. The modifier is floored at
     * -100000 before the int cast.
     */
    public static long calcDamageWithIncDecByEnvironment( long damage, BattleAbilityType battleAbilityType, BattleAbilityTypeEnvironmentProvider environmentMould, boolean considerBuffs, boolean considerRage ) {
        
        if( considerBuffs && battleAbilityType.changeDamage != 0 ) {
            
            damage= ( int ) MathGame.percentLogicPropotionalCorrect( damage, environmentMould.getBattleAbilityTypeEnvironmentProviderChangeDamagePercent3P() );
            
        }
            
        long increasePower= considerBuffs ? battleAbilityType.getDamageIncForNearFriends( environmentMould ) : 0;
        
        long decPower= considerBuffs ? battleAbilityType.getDamageDecForNearEnemies( environmentMould ) : 0;
        
        if( considerRage ) {
        
            if( battleAbilityType.battleSlot == BattleSettings.abilityRageSlotInd ) {
                
                increasePower+= environmentMould.getBattleAbilityTypeEnvironmentProviderGpEffect( 11 ) * 10;
                
            }
            
        }
        
        return MathGame.percentLogicPropotionalCorrect( damage, ( int ) Math.max( -100 * 1000L, ( environmentMould.getBattleAbilityTypeEnvironmentProviderFriendsCount() * increasePower ) - ( environmentMould.getBattleAbilityTypeEnvironmentProviderEnemiesCount() * decPower ) ) );
        
    }     
    
    /**
     * Pairs an ability id with that ability's full definition. The constructor sets only the id,
     * and readFromStream assigns abilityType immediately afterward.
     */
    public static class ChargeAdditional {
        
        public int abilityTypeId;
        
        public BattleAbilityType abilityType;

        public ChargeAdditional( int abilityTypeId ) {
            
            this.abilityTypeId= abilityTypeId;
            
        }
        
    }

    public int chargeGiveOnEnter;

    public int chargeBaseFixed;

    public int chargeBaseBaseRatio3P;

    public boolean chargeChangeByTime;

    public int chargeChangeByHitOnMe; 

    public int chargeChangeByHitOnEnemy; 

    public ChargeAdditional[] chargeAdditional;
    
    /**
     * Defaults to true, but readFromStream always overwrites it with a value from the stream.
     */
    public boolean usageAddsChargeByHitOnEnemy= true;
    
    public int blastRadiusFixed;

    public int blastRadiusBaseRatio3P;

    public int distanceFixed;

    public int distanceBaseRatio3P;
    
    public byte battleSlot;

    public boolean reachTargetOnGroundIfTooFar= true;
    
    public boolean applyEffectToEnemys;

    public boolean applyEffectToFriends;

    public boolean applyEffectToSelf;
    
    public boolean targetOnEnemys;

    public boolean targetOnFriends;

    public boolean targetOnSelf;

    public boolean targetOnGround= false;
    
    public int damageIncForNearFriendsPercBaseRatio3P= 0;
    
    public int damageIncForNearFriendsPercFixed= 0;

    public int damageDecForNearEnemysPercBaseRatio3P= 0;
    
    public int damageDecForNearEnemysPercFixed= 0;
    
    public int damageCleanPowerFixed;

    public int damageCleanPowerBaseRatio3P;
    
    public int damageDirtyPowerFixed;

    public int damageDirtyPowerBaseRatio3P;
    
    public int pushPowerFixed;

    public int pushPowerBaseRatio3P;

    public int pullPowerFixed;

    public int pullPowerBaseRatio3P;

    public int vampiricPower; 
    
    public int healPower0P;
    
    public int changeDamage;

    public int changeHealth;

    public int changeAtack;

    public int changeDefence;

    public int changeSpeed;

    public int changeMove;

    public int changeRange;
    
    public boolean pushFromIniter= false;
    
    public boolean appKnockback= false;
    
    public boolean appDodge= false;
    
    public boolean appKrit= false;
    
    public boolean appBlock= false;
    
    public int flyToPoint= 0;
    
    public int flySelfToPoint= 0;
    
    public int flySelfToPointApplyTimeOffset= 0;
    
    public boolean removesStandPower= false;
    
    public boolean removesStunPower= false;
    
    public boolean removesAcidPower= false;
    
    public boolean removesStopSlots= false;
    
    /**
     * Empty-array defaults here and for stopSlots let add and containsStopSlot run on instances
     * that never read a stream.
     */
    public ChargeSlot[] chargeSlots= new ChargeSlot[ 0 ];
    
    public static class ChargeSlot {
    	
    	/**
    	 * The parameter order is slot then charge, matching the read order in readFromStream.
    	 */
    	public ChargeSlot( int slotInd, int charge ) {
    		
    		this.charge= charge;
    		this.slotInd= slotInd;
    		
    	}
    	
    	public int charge;
    	public int slotInd;
    	
    }
    
    /**
     * Sentinel defaults of -1 match the values readFromStream assigns when the matching optional
     * block is absent.
     */
    public int giveAbilityTypeId= -1;
    
    public int spawnMonsterType= -1;
    
    public int spawnMonsterMaxCount= 3;
    
    public BattleUnit spawnMonsterUnit = null;
    
    public int sticksForTime= 0;
    
    public int acidPowerFixed;

    public int acidPowerBaseRatio3P;
    
    public int acidPowerDamageRatio3P;

    public int regenPowerFixed;

    public int regenPowerDamageRatio3P;
    
    public int changeDamageIncForNearFriendsPerc= 0;
    
    public int changeDamageDecForNearEnemysPerc= 0;
    
    public int changeAnswerPowerPerc= 0;
    
    public boolean stand= false;
    
    public boolean stun= false;
    
    public boolean stopFly= false;
    
    /**
     * Holds distinct values after add has run, but a freshly read array may contain repeats, since
     * readFromStream copies the stream entries as they are.
     */
    public int[] stopSlots= new int[ 0 ];
    
    public int protectionPower3P= 0;
    
    public int transformToMonsterType= -1;
    
    public int transformToMonsterTime= 0;
    
    public BattleUnit transformToMonsterUnit = null;

    public Sound soundOnStart;
    
    public Sound soundOnBulletStart;
    
    public Sound soundOnBulletFinish;
    
    public Sound soundOnBulletApplyEffect;
    
    public Sound soundWhileSticked;

}
