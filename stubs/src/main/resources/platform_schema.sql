-- Stand-in for the host platform and the ledger services: the tables of the platform's entities
-- that the export reads, in the stand-in database. A table entity__entry holds the entry "entry"
-- of the entity (its rows point to the header through "parent"); a foreign key makes a field a
-- reference. Accounts and base data are shared by master id: an account version is valid from
-- startdate up to, not including, enddate, and the ledger stores the master id of the account.

CREATE TABLE bos_adminorg (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), masterid BIGINT);
CREATE TABLE bos_user (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), masterid BIGINT);
CREATE TABLE bd_customer (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), masterid BIGINT);
CREATE TABLE bd_supplier (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100), masterid BIGINT);
CREATE TABLE bos_entityobject (id VARCHAR(50) PRIMARY KEY, number VARCHAR(50), name VARCHAR(100));
CREATE TABLE bos_assistantdatagroup (id BIGINT PRIMARY KEY, name VARCHAR(100));

CREATE TABLE bd_period (id BIGINT PRIMARY KEY, periodyear INT, periodnumber INT, periodtype BIGINT, isadjustperiod BOOLEAN,
    name VARCHAR(50), begindate DATE, enddate DATE);

CREATE TABLE bd_asstacttype (id BIGINT PRIMARY KEY, name VARCHAR(100), flexfield VARCHAR(50), valuetype VARCHAR(10),
    valuesource VARCHAR(50) REFERENCES bos_entityobject(id), index INT, assistanttype BIGINT REFERENCES bos_assistantdatagroup(id));

CREATE TABLE bd_accountview (id BIGINT PRIMARY KEY, masterid BIGINT, number VARCHAR(50), name VARCHAR(100), dc VARCHAR(2),
    isleaf BOOLEAN, isassist BOOLEAN, parent BIGINT, level INT, accounttable BIGINT, createorg BIGINT, startdate DATE, enddate DATE);
CREATE TABLE bd_accountview__checkitementry (id BIGINT PRIMARY KEY, parent BIGINT REFERENCES bd_accountview(id), seq INT,
    asstactitem BIGINT REFERENCES bd_asstacttype(id));

CREATE TABLE gl_accountbook (id BIGINT PRIMARY KEY, org BIGINT, booktype BIGINT, accounttable BIGINT, startperiod BIGINT,
    basecurrency BIGINT, comassistkey VARCHAR(50), comassistname VARCHAR(100), comassisttype VARCHAR(10),
    comassistentity VARCHAR(50), comassistvalue VARCHAR(100));

CREATE TABLE gl_voucher (id BIGINT PRIMARY KEY, billno VARCHAR(50), bookeddate DATE, org BIGINT, booktype BIGINT,
    period BIGINT REFERENCES bd_period(id), vouchertype BIGINT);
CREATE TABLE gl_voucher__entries (id BIGINT PRIMARY KEY, parent BIGINT REFERENCES gl_voucher(id), seq INT,
    account BIGINT REFERENCES bd_accountview(id), assgrp BIGINT DEFAULT 0 NOT NULL, comassist BIGINT, description VARCHAR(200),
    debitlocal NUMERIC(19,2), creditlocal NUMERIC(19,2));

CREATE TABLE gl_balance (id BIGINT PRIMARY KEY, org BIGINT, booktype BIGINT, accounttable BIGINT,
    account BIGINT REFERENCES bd_accountview(id), assgrp BIGINT DEFAULT 0 NOT NULL, comassist BIGINT, period BIGINT REFERENCES bd_period(id), endperiod BIGINT,
    beginlocal NUMERIC(19,2) DEFAULT 0, beginfor NUMERIC(19,2) DEFAULT 0, beginqty NUMERIC(19,2) DEFAULT 0,
    debitlocal NUMERIC(19,2) DEFAULT 0, debitfor NUMERIC(19,2) DEFAULT 0, debitqty NUMERIC(19,2) DEFAULT 0,
    creditlocal NUMERIC(19,2) DEFAULT 0, creditfor NUMERIC(19,2) DEFAULT 0, creditqty NUMERIC(19,2) DEFAULT 0,
    yeardebitlocal NUMERIC(19,2) DEFAULT 0, yeardebitfor NUMERIC(19,2) DEFAULT 0, yeardebitqty NUMERIC(19,2) DEFAULT 0,
    yearcreditlocal NUMERIC(19,2) DEFAULT 0, yearcreditfor NUMERIC(19,2) DEFAULT 0, yearcreditqty NUMERIC(19,2) DEFAULT 0,
    endlocal NUMERIC(19,2) DEFAULT 0, endfor NUMERIC(19,2) DEFAULT 0, endqty NUMERIC(19,2) DEFAULT 0);

CREATE TABLE gl_assist_bd (hg BIGINT, asstype VARCHAR(50), assval BIGINT);
CREATE TABLE gl_assist_txt (hg BIGINT, asstype VARCHAR(50), assval VARCHAR(200));

CREATE TABLE fa_billparam (id BIGINT PRIMARY KEY, param VARCHAR(100), "value" VARCHAR(200), value_tag VARCHAR(200),
    description VARCHAR(200), enable BOOLEAN, syspre BOOLEAN, org BIGINT, depreuse BIGINT, entity VARCHAR(50),
    bizcloud VARCHAR(50), bizapp VARCHAR(50));
